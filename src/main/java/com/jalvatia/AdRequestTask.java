/*
 * Fetches an ad response over HTTP on the SDK's thread pool, parses it into an AdResponse and
 * reports the outcome to an AdResponseListener. JalvaTia.request with an AdResponseListener
 * creates and submits it, and run builds the URL, adds a body for POST, loads the text through
 * ResourceLoader and then chooses success or failure. The loader is obtained from
 * JalvaTia.activity, so init must have stored an activity first. The listener is called on the
 * pool thread, not the UI thread.
 */
package com.jalvatia;

import android.text.TextUtils;

import com.jalvatia.network.ResourceLoader;
import com.jalvatia.ad.AdResponse;
import com.jalvatia.device.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdResponseListener;
import com.jalvatia.request.BaseRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

class AdRequestTask implements Runnable {

	final JalvaTia jalvaTia;
	private final BaseRequest request;
	private final String method;
	private final AdResponseListener listener;

	AdRequestTask(JalvaTia jalvaTia, BaseRequest request, String method,
			AdResponseListener listener) {
		this.jalvaTia = jalvaTia;
		this.request = request;
		this.method = method;
		this.listener = listener;
	}

	@Override
	public void run() {
		String response = null;
		HttpEntity postData = null;
		// The same concatenated URL is used for both GET and POST; for POST the parameters travel
		// in the entity as well.
		String url = request.getUrl() + request.getGetMethodUrl();
		// Only POST gets a body; if building the entity fails on encoding, postData stays null and
		// the request is still sent without a body.
		if ("POST".equals(method)) {
			try {
				postData = request.getEntity();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			response = (String) ResourceLoader.getInstance(jalvaTia.activity)
					.getResource(String.class, url, method, postData);
			// A null or empty response counts as a failure and becomes error code -500 below.
			if (!TextUtils.isEmpty(response)) {
				Logger.i("Jalvatia", "[[response]]:" + response);
				AdResponse adResponse = new AdResponse();
				adResponse.parse(response);
				if (listener != null) {
					// A response counts as a success only when its result is OK and its error code
					// is 0.
					if (adResponse.isResultOK() && adResponse.getError() == 0) {
						listener.onReturnSuccess(adResponse);
					} else {
						// Even with a failing result, a response that reports other SDKs (count
						// above zero) is still passed to onReturnSuccess, carrying the whole
						// response.
						if (adResponse.getOtherSDKs() > 0) {
							listener.onReturnSuccess(adResponse);
						} else {
							// The response's own error code is wrapped, so the listener sees the
							// server's code rather than -500.
							listener.onReturnFailed(new PBException(adResponse
									.getError()));
						}
					}
				}
			} else {
				Logger.i("Jalvatia", "[[response]]: null");
				if (listener != null) {
					listener.onReturnFailed(new PBException(-500));
				}
			}
		} catch (PBException e) {
			e.printStackTrace();
			// Loader failures reach the listener as the original PBException, with its own error
			// code.
			if (listener != null) {
				listener.onReturnFailed(e);
			}
		}
	}
}
