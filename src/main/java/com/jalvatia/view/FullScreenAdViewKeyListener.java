package com.jalvatia.view;

import android.view.KeyEvent;
import android.view.View;

class FullScreenAdViewKeyListener implements View.OnKeyListener {

	final FullScreenAdView adView;

	FullScreenAdViewKeyListener(FullScreenAdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adView.destroy();
			return true;
		}
		return false;
	}
}
