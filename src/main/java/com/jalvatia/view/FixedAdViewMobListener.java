package com.jalvatia.view;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.jalvatia.exception.PBException;

class FixedAdViewMobListener implements AdListener {

	final FixedAdView adView;

	FixedAdViewMobListener(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (adView.adListener != null) {
			adView.adListener.onReceiveAd();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(new PBException(-400));
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}
}
