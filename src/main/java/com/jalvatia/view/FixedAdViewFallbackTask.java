package com.jalvatia.view;

import com.jalvatia.exception.PBException;

class FixedAdViewFallbackTask implements Runnable {

	final FixedAdView adView;

	FixedAdViewFallbackTask(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(new PBException(-700));
		}
	}
}
