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
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			adView.cancelTasks();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)
				|| (Intent.ACTION_SCREEN_ON.equals(action) && !adView.isKeyguardLocked())) {
			adView.resumeTasks();
		}
	}
}
