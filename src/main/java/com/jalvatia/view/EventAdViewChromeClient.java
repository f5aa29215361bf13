package com.jalvatia.view;

import android.webkit.WebChromeClient;

class EventAdViewChromeClient extends WebChromeClient {

	final EventAdView adView;

	EventAdViewChromeClient(EventAdView adView) {
		this.adView = adView;
	}
}
