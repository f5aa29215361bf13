package com.jalvatia.view;

class EventAdViewFallbackTask implements Runnable {

	final EventAdView adView;

	EventAdViewFallbackTask(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
	}
}
