package com.jalvatia.view;

import android.view.KeyEvent;
import android.view.View;

class EventAdViewKeyListener implements View.OnKeyListener {

	final EventAdView adView;

	EventAdViewKeyListener(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adView.dismiss();
			return true;
		}
		return false;
	}
}
