/*
 * Runs a request on the SDK's thread pool and hands the raw response text to a
 * StringResponseListener. The flow matches AdRequestTask up to the response: build the URL, add a
 * body for POST, load through ResourceLoader using JalvaTia.activity. Then non-empty text goes to
 * onReturn, and empty text or a loader error goes to onReturnError, on the pool thread.
 */
package com.jalvatia;

import android.text.TextUtils;

import com.jalvatia.network.ResourceLoader;
import com.jalvatia.device.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;
import com.jalvatia.request.BaseRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

class StringRequestTask implements Runnable {

	final JalvaTia jalvaTia;
	private final BaseRequest request;
	private final String method;
	private final StringResponseListener listener;

	StringRequestTask(JalvaTia jalvaTia, BaseRequest request, String method,
			StringResponseListener listener) {
		this.jalvaTia = jalvaTia;
		this.request = request;
		this.method = method;
		this.listener = listener;
	}

	@Override
	public void run() {
		String response = null;
		HttpEntity postData = null;
		String url = request.getUrl() + request.getGetMethodUrl();
		// Only POST sends a body; an encoding failure leaves postData null and the request
		// continues without it.
		if ("POST".equals(method)) {
			try {
				postData = request.getEntity();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			response = (String) ResourceLoader.getInstance(jalvaTia.activity)
					.getResource(String.class, url, method,
							postData);
			// Null and empty text are treated alike, as error -500.
			if (!TextUtils.isEmpty(response)) {
				Logger.i("Jalvatia", "[[response]]:" + response);
				if (listener != null) {
					listener.onReturn(response);
				}
			} else {
				Logger.i("Jalvatia", "[[response]]: null");
				if (listener != null) {
					listener.onReturnError(new PBException(-500));
				}
			}
		} catch (PBException e) {
			e.printStackTrace();
			if (listener != null) {
				// The loader's own PBException is passed on unchanged.
				listener.onReturnError(e);
			}
		}
	}
}
