package com.jalvatia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FixedAdViewScreenReceiver extends BroadcastReceiver {

	final FixedAdView adView;

	FixedAdViewScreenReceiver(FixedAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
