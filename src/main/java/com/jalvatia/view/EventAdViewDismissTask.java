package com.jalvatia.view;

class EventAdViewDismissTask implements Runnable {

	final EventAdView adView;

	EventAdViewDismissTask(EventAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		adView.dismiss();
	}
}
