package com.jalvatia.view;

import android.view.View;

class InnerAdClickListener implements View.OnClickListener {

	final InnerAdView adView;

	InnerAdClickListener(InnerAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(View v) {
	}
}
