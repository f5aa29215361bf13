/*
 * Wraps the caller's AdListener for a full-screen ad view, passing events through with two
 * changes. On failure it destroys the view before telling the caller, and it drops a received-ad
 * event that arrives later than JalvaTia.adTimeout after the show call started.
 */
package com.jalvatia;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.view.FullScreenAdView;

class FullScreenListener implements AdListener {

	final JalvaTia jalvaTia;
	/**
	 * Time in milliseconds captured by showFullAd before the ad starts loading.
	 */
	private final long startTime;
	private final AdListener listener;
	private final FullScreenAdView view;

	FullScreenListener(JalvaTia jalvaTia, long startTime, AdListener listener,
			FullScreenAdView view) {
		this.jalvaTia = jalvaTia;
		this.startTime = startTime;
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void onDismissScreen() {
		if (listener != null) {
			listener.onDismissScreen();
		}
	}

	@Override
	public void onFailedToReceiveAd(PBException e) {
		if (view != null) {
			// The view is destroyed before the caller hears of the failure, so the caller gets a
			// view that is already torn down.
			view.destroy();
		}
		if (listener != null) {
			listener.onFailedToReceiveAd(e);
		}
	}

	@Override
	public void onPresentScreen() {
		if (listener != null) {
			listener.onPresentScreen();
		}
	}

	@Override
	public void onReceiveAd() {
		// With adTimeout 10000, an ad received 12 s after start gives 12000 > 10000 and is
		// silently dropped; the caller gets no failure callback either.
		if (System.currentTimeMillis() - startTime <= jalvaTia.adTimeout
				&& listener != null) {
			listener.onReceiveAd();
		}
	}
}
