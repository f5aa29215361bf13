package com.jalvatia.view;

import android.view.View;

class RecommendedViewLoadRunnable implements Runnable {

	final RecommendedView adView;

	RecommendedViewLoadRunnable(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.progressBar != null) {
			adView.progressBar.setVisibility(View.GONE);
		}
		if (adView.adListener != null) {
			adView.adListener.onReceiveAd();
		}
	}
}
