/*
 * Relays results to the full-screen ad view's handler: a success string as a message with code 0,
 * and an error as a FailureNotifier posted to that handler.
 */
package com.jalvatia.view;

import android.os.Message;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;

class ViewResponseForwarder implements StringResponseListener {

	final FullScreenAdView adView;

	ViewResponseForwarder(FullScreenAdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void onReturn(String result) {
		Message msg = Message.obtain(adView.handler, 0);
		msg.obj = result;
		if (adView.handler != null)
			adView.handler.sendMessage(msg);
	}

	@Override
	public void onReturnError(PBException error) {
		// With no handler set, the error is dropped without notice.
		if (adView.handler != null)
			adView.handler.post(new FailureNotifier(this, error));
	}
}
