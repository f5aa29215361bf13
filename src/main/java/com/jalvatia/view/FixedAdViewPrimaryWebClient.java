package com.jalvatia.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatia.device.Logger;
import com.jalvatia.monitor.FeedbackReporter;
import com.jalvatia.monitor.MarketDownloadManager;

class FixedAdViewPrimaryWebClient extends WebViewClient {

	final FixedAdView adView;

	FixedAdViewPrimaryWebClient(FixedAdView adView) {
		this.adView = adView;
	}

	/** the webViewState in which this client's web view is the one loading */
	int loadingState() {
		return 1;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (adView.webViewState == loadingState() && !adView.destroyed) {
			adView.removeAllViews();
			adView.addView(view);
			view.setVisibility(View.VISIBLE);
			adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		openLink(adView.context, url, FeedbackReporter.DOWNLOAD_BANNER_TYPE);
		return true;
	}

	/** Hands a link to an .apk to the download monitor as an ad of adType, opens any other in the browser. */
	static void openLink(Context context, String url, int adType) {
		String lastPath = Uri.parse(url).getLastPathSegment();
		if (lastPath != null && lastPath.endsWith(".apk")) {
			MarketDownloadManager.getInstance(context).startDownloadPreprocess(context, url, adType);
			return;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			Logger.w("JalvaTia", "no browser for " + url);
		}
	}
}
