package com.jalvatia.view;

import android.app.Activity;
import android.view.View;

import com.jalvatia.JalvaTia;

class ProgressBarClickListener implements View.OnClickListener {

	final RecommendedView adView;

	ProgressBarClickListener(RecommendedView adView) {
		this.adView = adView;
	}

	// a tap on the spinner cancels the wall
	@Override
	public void onClick(View v) {
		adView.destroy();
		if (adView.context instanceof Activity) {
			JalvaTia.getInstance().closeRecommendedAd((Activity) adView.context, adView);
		}
	}
}
