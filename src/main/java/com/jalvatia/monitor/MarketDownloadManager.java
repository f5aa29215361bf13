package com.jalvatia.monitor;

import android.content.Context;

/**
 * Hands APK links from the ad pages to the download service.
 */
public class MarketDownloadManager {
	private static MarketDownloadManager instance;

	private final Context context;

	private MarketDownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MarketDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new MarketDownloadManager(context);
		}
		return instance;
	}

	public void init(Context context) {
	}

	public void unbind(Context context) {
	}

	public void startDownloadPreprocess(Context context, String url, int adType) {
	}
}
