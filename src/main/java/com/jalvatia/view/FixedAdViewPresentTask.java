package com.jalvatia.view;

import com.jalvatia.ad.AdResponse;

class FixedAdViewPresentTask implements Runnable {

	final FixedAdView adView;
	final AdResponse adResponse;

	FixedAdViewPresentTask(FixedAdView adView, AdResponse adResponse) {
		this.adView = adView;
		this.adResponse = adResponse;
	}

	@Override
	public void run() {
		if (adResponse.getOtherSDKs() > 0 && (adResponse.getDatas() == null || adResponse.getDatas().length == 0)) {
			// the AdMob listener tells of the ad it receives
			adView.loadAdMob(adResponse);
			return;
		}
		if (adView.adListener != null) {
			adView.adListener.onReceiveAd();
		}
		adView.renderAd(adResponse);
	}
}
