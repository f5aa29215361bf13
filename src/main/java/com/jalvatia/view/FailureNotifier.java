/*
 * Runnable that passes a PBException to the listener of the forwarder's ad view, when one is set,
 * and then hides that view with GONE even when no listener is set.
 */
package com.jalvatia.view;

import android.view.View;

import com.jalvatia.exception.PBException;

class FailureNotifier implements Runnable {
	final ViewResponseForwarder holder;
	private final PBException exception;

	FailureNotifier(ViewResponseForwarder holder,
			PBException exception) {
		this.holder = holder;
		this.exception = exception;
	}

	@Override
	public void run() {
		if (holder.adView.listener != null) {
			holder.adView.listener.onFailedToReceiveAd(exception);
		}
		holder.adView.setVisibility(View.GONE);	
	}
}
