package com.jalvatia.view;

class EventAdViewPresentTask implements Runnable {

	final EventAdView adView;

	EventAdViewPresentTask(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.adListener != null) {
			adView.adListener.onReceiveAd();
		}
	}
}
