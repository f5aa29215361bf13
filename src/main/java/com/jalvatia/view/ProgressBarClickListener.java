package com.jalvatia.view;

import android.view.View;

class ProgressBarClickListener implements View.OnClickListener {

	final RecommendedView adView;

	ProgressBarClickListener(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(View v) {
	}
}
