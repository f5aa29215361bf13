/*
 * WebViewClient for a FullScreenAdView that reveals the view's close button once a page finishes
 * loading and takes over every link the page follows. A link whose last path segment ends in .apk
 * goes to MarketDownloadManager as a full-ad download and the ad is dismissed. Any other link is
 * opened outside the WebView through a chain of view intents tried in turn.
 */
package com.jalvatia.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatia.device.Logger;
import com.jalvatia.monitor.FeedbackReporter;
import com.jalvatia.monitor.MarketDownloadManager;

class FullScreenWebViewClient extends WebViewClient{
	
	final FullScreenAdView adView;
	
	FullScreenWebViewClient(FullScreenAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.i("MoreGame" , "onPageFinished");
		
		super.onPageFinished(view, url);
		
		// The close button may not exist yet; here it is only ever made visible, never hidden.
		if (adView.closeButton != null) {
			if (adView.closeButton.getVisibility() != View.VISIBLE) {
				adView.closeButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String lastpath = uri.getLastPathSegment();
		
		// Only the path is checked, so a path ending in /files/game.apk matches even with a query
		// string after it, while an empty last segment goes to the browser branch.
		if (!TextUtils.isEmpty(lastpath) && lastpath.endsWith(".apk")) {
			MarketDownloadManager.getInstance(adView.context).
				startDownloadPreprocess(adView.context, url , FeedbackReporter.DOWNLOAD_FULLAD_TYPE);
			adView.dismiss();
		} else {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
			browserIntent.setClassName("com.android.browser", 
					"com.android.browser.BrowserActivity");
			
			// Each attempt builds a fresh intent: first one named browser activity, then a second
			// named one, and finally an unnamed ACTION_VIEW intent that lets the system choose;
			// only a failure of the last is logged.
			try {
				adView.context.startActivity(browserIntent);
			} catch (Exception activityNotFoundException) {
				try {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
					browserIntent.setClassName("com.android.chrome", 
							"com.google.android.apps.chrome.Main");
					adView.context.startActivity(browserIntent);
				} catch (Exception e) {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
					try {
						adView.context.startActivity(browserIntent);
					} catch (ActivityNotFoundException noApp) {
						Logger.w("MoreGame", "no app for " + url);
					}
				}
			}
		}
		
		// Returning true in both branches stops the WebView from loading the link itself.
		return true;
	}

}
