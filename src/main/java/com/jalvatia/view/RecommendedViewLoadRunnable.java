package com.jalvatia.view;

class RecommendedViewLoadRunnable implements Runnable {

	final RecommendedView adView;

	RecommendedViewLoadRunnable(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
