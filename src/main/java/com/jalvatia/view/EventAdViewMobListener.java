package com.jalvatia.view;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.jalvatia.exception.PBException;

class EventAdViewMobListener implements AdListener {

	final EventAdView adView;
	final int interval;

	EventAdViewMobListener(EventAdView adView, int interval) {
		this.adView = adView;
		this.interval = interval;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (adView.adListener != null) {
			adView.adListener.onReceiveAd();
			adView.adListener.onPresentScreen();
		}
		adView.dismissTask = new EventAdViewDismissTask(adView);
		int delay = interval * 1000;
		if (delay < 0) {
			delay = Integer.MAX_VALUE;
		}
		adView.handler.postDelayed(adView.dismissTask, delay);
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
