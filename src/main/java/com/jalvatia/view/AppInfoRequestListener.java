package com.jalvatia.view;

import com.jalvatia.listener.UpdateListener;

class AppInfoRequestListener implements UpdateListener {

	final RecommendedButton button;

	AppInfoRequestListener(RecommendedButton button) {
		this.button = button;
	}

	@Override
	public void onUpdated() {
		button.scheduleBadgeUpdate();
	}
}
