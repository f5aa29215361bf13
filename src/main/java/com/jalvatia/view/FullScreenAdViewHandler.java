package com.jalvatia.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FullScreenAdViewHandler extends Handler {

	final FullScreenAdView adView;

	FullScreenAdViewHandler(FullScreenAdView adView) {
		super(Looper.getMainLooper());
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		// sent by ViewResponseForwarder with the page's HTML
		if (msg.what == 0) {
			if (adView.listener != null) {
				adView.listener.onReceiveAd();
			}
			adView.loadHtml((String) msg.obj);
		}
	}
}
