package com.jalvatia.view;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

class EventAdViewMobListener implements AdListener {

	final EventAdView adView;
	final int interval;

	EventAdViewMobListener(EventAdView adView, int interval) {
		this.adView = adView;
		this.interval = interval;
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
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
