package com.jalvatia.view;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;

class RecommendedRequestListener implements StringResponseListener {

	final RecommendedView adView;

	RecommendedRequestListener(RecommendedView adView) {
		this.adView = adView;
	}

	@Override
	public void onReturn(String result) {
	}

	@Override
	public void onReturnError(PBException e) {
	}
}
