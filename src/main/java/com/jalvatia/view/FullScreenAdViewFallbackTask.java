package com.jalvatia.view;

import com.jalvatia.exception.PBException;

class FullScreenAdViewFallbackTask implements Runnable {

	final FullScreenAdView adView;

	FullScreenAdViewFallbackTask(FullScreenAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.listener != null) {
			adView.listener.onFailedToReceiveAd(new PBException(-700));
		}
	}
}
