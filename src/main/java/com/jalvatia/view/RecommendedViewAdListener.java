package com.jalvatia.view;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

class RecommendedViewAdListener implements AdListener {

	final RecommendedButton button;
	final long attemptTime;

	RecommendedViewAdListener(RecommendedButton button, long attemptTime) {
		this.button = button;
		this.attemptTime = attemptTime;
	}

	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onFailedToReceiveAd(PBException e) {
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void onDismissScreen() {
	}
}
