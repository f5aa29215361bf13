package com.jalvatia.view;

class FixedAdViewFallbackTask implements Runnable {

	final FixedAdView adView;

	FixedAdViewFallbackTask(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
