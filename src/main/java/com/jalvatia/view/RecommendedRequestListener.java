package com.jalvatia.view;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;

class RecommendedRequestListener implements StringResponseListener, Runnable {

	final RecommendedView adView;
	private String html;
	private PBException error;

	RecommendedRequestListener(RecommendedView adView) {
		this.adView = adView;
	}

	// both come on the request's worker thread: the page is loaded on the UI thread
	@Override
	public void onReturn(String result) {
		this.html = result;
		adView.handler.post(this);
	}

	@Override
	public void onReturnError(PBException e) {
		this.error = e;
		adView.handler.post(this);
	}

	@Override
	public void run() {
		if (error == null) {
			adView.loadHtml(html);
		} else if (adView.adListener != null) {
			adView.adListener.onFailedToReceiveAd(error);
		}
	}
}
