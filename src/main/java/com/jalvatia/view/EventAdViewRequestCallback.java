package com.jalvatia.view;

import com.jalvatia.ad.AdResponse;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdResponseListener;

class EventAdViewRequestCallback implements AdResponseListener {

	final EventAdView adView;

	EventAdViewRequestCallback(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onReturnSuccess(AdResponse response) {
	}

	@Override
	public void onReturnFailed(PBException e) {
	}
}
