package com.jalvatia.view;

class FullScreenAdViewFallbackTask implements Runnable {

	final FullScreenAdView adView;

	FullScreenAdViewFallbackTask(FullScreenAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
