package com.jalvatia.view;

import com.jalvatia.request.FixedAdRequest;

class FixedAdViewRefreshTask implements Runnable {

	final FixedAdView adView;

	FixedAdViewRefreshTask(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		// a new request of the same type: the old one keeps its old request time, which resumeTasks reads
		if (!adView.destroyed && !adView.isKeyguardLocked()) {
			adView.loadAd(new FixedAdRequest(adView.context, adView.lastRequest.getAdType()));
		}
	}
}
