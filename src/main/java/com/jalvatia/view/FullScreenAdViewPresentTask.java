package com.jalvatia.view;

class FullScreenAdViewPresentTask implements Runnable {

	final FullScreenAdView adView;

	FullScreenAdViewPresentTask(FullScreenAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
