package com.jalvatia.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FixedAdViewSecondaryWebClient extends WebViewClient {

	final FixedAdView adView;

	FixedAdViewSecondaryWebClient(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
