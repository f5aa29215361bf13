package com.jalvatia.view;

import com.jalvatia.exception.PBException;

class EventAdViewFallbackTask implements Runnable {

	final EventAdView adView;

	EventAdViewFallbackTask(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(new PBException(-700));
		}
	}
}
