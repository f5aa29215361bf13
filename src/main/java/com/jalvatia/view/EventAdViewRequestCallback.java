package com.jalvatia.view;

import com.jalvatia.ad.AdResponse;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdResponseListener;

class EventAdViewRequestCallback implements AdResponseListener, Runnable {

	final EventAdView adView;
	private AdResponse response;
	private PBException error;

	EventAdViewRequestCallback(EventAdView adView) {
		this.adView = adView;
	}

	// both come on the request's worker thread: the answer is handled on the UI thread
	@Override
	public void onReturnSuccess(AdResponse response) {
		this.response = response;
		adView.handler.post(this);
	}

	@Override
	public void onReturnFailed(PBException e) {
		this.error = e;
		adView.handler.post(this);
	}

	@Override
	public void run() {
		if (response != null) {
			adView.handleAd(response);
		} else if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(error);
		}
	}
}
