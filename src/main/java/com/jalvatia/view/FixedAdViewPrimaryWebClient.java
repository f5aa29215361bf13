package com.jalvatia.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FixedAdViewPrimaryWebClient extends WebViewClient {

	final FixedAdView adView;

	FixedAdViewPrimaryWebClient(FixedAdView adView) {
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
