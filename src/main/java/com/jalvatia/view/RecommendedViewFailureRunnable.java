package com.jalvatia.view;

import com.jalvatia.exception.PBException;

class RecommendedViewFailureRunnable implements Runnable {

	final RecommendedView adView;

	RecommendedViewFailureRunnable(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(new PBException(-700));
		}
	}
}
