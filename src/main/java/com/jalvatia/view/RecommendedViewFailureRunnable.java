package com.jalvatia.view;

class RecommendedViewFailureRunnable implements Runnable {

	final RecommendedView adView;

	RecommendedViewFailureRunnable(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
