package com.jalvatia.view;

import android.view.View;

class FixedAdViewHideTask implements Runnable {

	final FixedAdView adView;
	final boolean isPrimaryBanner;

	FixedAdViewHideTask(FixedAdView adView, boolean isPrimaryBanner) {
		this.adView = adView;
		this.isPrimaryBanner = isPrimaryBanner;
	}

	@Override
	public void run() {
		adView.showing = false;
		adView.setVisibility(View.GONE);
		if (adView.adListener != null) {
			adView.adListener.onDismissScreen();
		}
	}
}
