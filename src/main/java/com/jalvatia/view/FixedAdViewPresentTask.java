package com.jalvatia.view;

import com.jalvatia.ad.AdResponse;

class FixedAdViewPresentTask implements Runnable {

	final FixedAdView adView;
	final AdResponse adResponse;

	FixedAdViewPresentTask(FixedAdView adView, AdResponse adResponse) {
		this.adView = adView;
		this.adResponse = adResponse;
	}

	@Override
	public void run() {
	}
}
