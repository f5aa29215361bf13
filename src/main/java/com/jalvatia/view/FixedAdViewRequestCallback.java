package com.jalvatia.view;

import com.jalvatia.ad.AdResponse;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdResponseListener;

class FixedAdViewRequestCallback implements AdResponseListener, Runnable {

	final FixedAdView adView;
	private PBException error;

	FixedAdViewRequestCallback(FixedAdView adView) {
		this.adView = adView;
	}

	// both come on the request's worker thread
	@Override
	public void onReturnSuccess(AdResponse response) {
		adView.showAd(response);
	}

	@Override
	public void onReturnFailed(PBException e) {
		this.error = e;
		adView.handler.post(this);
	}

	/** tells of the failure and asks again after the request interval */
	@Override
	public void run() {
		if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(error);
		}
		adView.scheduleTasks(adView.displayInterval, false);
	}
}
