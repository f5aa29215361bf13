package com.jalvatia.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class EventAdViewWebClient extends WebViewClient {

	final EventAdView adView;

	EventAdViewWebClient(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		FixedAdViewPrimaryWebClient.openLink(adView.context, url, 1);
		adView.dismiss();
		return true;
	}
}
