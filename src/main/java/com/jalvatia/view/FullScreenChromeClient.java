/*
 * WebChromeClient for a FullScreenAdView that forwards WebView load progress to the hosting
 * Activity's window progress indicator, and leaves console messages to the default handling.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FullScreenChromeClient extends WebChromeClient{
	
	final FullScreenAdView adView;
	
	FullScreenChromeClient(FullScreenAdView adView) {
		this.adView = adView;
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onProgressChanged(WebView view, int progress) {
		// Only an Activity context receives progress, scaled by 1000 before it is passed on; other
		// contexts get no update.
		if (adView.context instanceof Activity) {
			((Activity)adView.context).setProgress(progress * 1000);
		}
	}
	
}
