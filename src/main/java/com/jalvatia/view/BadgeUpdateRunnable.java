package com.jalvatia.view;

class BadgeUpdateRunnable implements Runnable {

	final RecommendedButton button;

	BadgeUpdateRunnable(RecommendedButton button) {
		this.button = button;
	}

	// the badge shows the app info's count of new apps
	@Override
	public void run() {
		button.newBadgeCount = button.jalvaTia.getAppInfo().getNewcon();
		button.invalidate();
	}
}
