/*
 * Callback for JalvaTia.requestInfo that receives the raw info text from a StringRequestTask. On
 * success it replaces JalvaTia.appInfo with a freshly parsed AppInfo and then tells the optional
 * UpdateListener.
 */
package com.jalvatia;

import com.jalvatia.device.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;
import com.jalvatia.listener.UpdateListener;

class AppInfoListener implements StringResponseListener {

	final JalvaTia jalvaTia;
	private final UpdateListener listener;

	AppInfoListener(JalvaTia jalvaTia, UpdateListener listener) {
		this.jalvaTia = jalvaTia;
		this.listener = listener;
	}

	@Override
	public void onReturn(String result) {
		Logger.d("Jalvatia", result);
		// The new AppInfo replaces the old one even when parsing failed; addAdView then falls back
		// to a scale of 1 because hasError is true.
		jalvaTia.appInfo = new AppInfo(result);
		if (listener != null) {
			listener.onUpdated();
		}
	}

	@Override
	public void onReturnError(PBException e) {
		// On error only a log line is written: appInfo stays as it was and the UpdateListener is
		// not called.
		Logger.d("Jalvatia", "requestInfo error:" + e.getErrorCode());
	}
}
