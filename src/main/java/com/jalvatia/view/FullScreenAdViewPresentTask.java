package com.jalvatia.view;

class FullScreenAdViewPresentTask implements Runnable {

	final FullScreenAdView adView;

	FullScreenAdViewPresentTask(FullScreenAdView adView) {
		this.adView = adView;
	}

	// posted before the request, so the layout is there when the page comes
	@Override
	public void run() {
		adView.setupLayout();
	}
}
