package com.jalvatia.view;

class FixedAdViewHideTask implements Runnable {

	final FixedAdView adView;
	final boolean isPrimaryBanner;

	FixedAdViewHideTask(FixedAdView adView, boolean isPrimaryBanner) {
		this.adView = adView;
		this.isPrimaryBanner = isPrimaryBanner;
	}

	@Override
	public void run() {
	}
}
