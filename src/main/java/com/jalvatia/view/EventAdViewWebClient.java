package com.jalvatia.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatia.monitor.FeedbackReporter;

class EventAdViewWebClient extends WebViewClient {

	final EventAdView adView;

	EventAdViewWebClient(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		FixedAdViewPrimaryWebClient.openLink(adView.context, url, FeedbackReporter.DOWNLOAD_BANNER_TYPE);
		adView.dismiss();
		return true;
	}
}
