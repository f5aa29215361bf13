package com.jalvatia.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatia.monitor.FeedbackReporter;

class RecommendedWebViewClient extends WebViewClient {

	final RecommendedView adView;

	RecommendedWebViewClient(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adView.postLoad();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		FixedAdViewPrimaryWebClient.openLink(adView.context, url, FeedbackReporter.DOWNLOAD_MOREGAME_TYPE);
		return true;
	}
}
