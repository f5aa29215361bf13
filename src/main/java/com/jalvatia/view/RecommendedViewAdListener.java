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
		if (System.currentTimeMillis() - attemptTime <= button.timeout && button.adListener != null) {
			button.adListener.onReceiveAd();
		}
	}

	// the click disabled the button until the wall is gone
	@Override
	public void onFailedToReceiveAd(PBException e) {
		button.setEnabled(true);
		button.destroy();
		if (button.adListener != null) {
			button.adListener.onFailedToReceiveAd(e);
		}
	}

	@Override
	public void onPresentScreen() {
		if (button.adListener != null) {
			button.adListener.onPresentScreen();
		}
	}

	@Override
	public void onDismissScreen() {
		button.setEnabled(true);
		if (button.adListener != null) {
			button.adListener.onDismissScreen();
		}
	}
}
