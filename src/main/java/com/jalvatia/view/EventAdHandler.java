/*
 * Handler that, on message code 0, casts the message object to an AdResponse and hands it to
 * EventAdView.presentAd; any other code is ignored.
 */
package com.jalvatia.view;

import android.os.Handler;
import android.os.Message;

import com.jalvatia.ad.AdResponse;

class EventAdHandler extends Handler {
	final EventAdView adView;

	EventAdHandler(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			adView.presentAd((AdResponse) msg.obj);
		}
	}
}
