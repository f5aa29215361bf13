package com.jalvatia.view;

class RecommendedAdLoadRunnable implements Runnable {

	final RecommendedButton button;

	RecommendedAdLoadRunnable(RecommendedButton button) {
		this.button = button;
	}

	@Override
	public void run() {
	}
}
