package com.jalvatia.view;

class FixedAdViewRefreshTask implements Runnable {

	final FixedAdView adView;

	FixedAdViewRefreshTask(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
