package com.jalvatia.view;

import android.view.View;

import com.jalvatia.monitor.FeedbackReporter;

class InnerAdClickListener implements View.OnClickListener {

	/** the market app that the inner ad offers (the package JalvaTia.isMarketInstalled looks for) */
	static final String MARKET_APK_URL = "http://mga.api.appstore.example/mrg/com.anzhuoshangdian.market.apk";

	final InnerAdView adView;

	InnerAdClickListener(InnerAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(View v) {
		FixedAdViewPrimaryWebClient.openLink(adView.context, MARKET_APK_URL, FeedbackReporter.DOWNLOAD_INNER_TYPE);
		adView.dismiss();
	}
}
