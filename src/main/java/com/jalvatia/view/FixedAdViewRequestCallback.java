package com.jalvatia.view;

import com.jalvatia.ad.AdResponse;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdResponseListener;

class FixedAdViewRequestCallback implements AdResponseListener {

	final FixedAdView adView;

	FixedAdViewRequestCallback(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onReturnSuccess(AdResponse response) {
	}

	@Override
	public void onReturnFailed(PBException e) {
	}
}
