/*
 * Holds the ad slot control block of an AdResponse, taking its request interval from the JSON key
 * "req-interval", or 0 when that key is absent.
 */
package com.jalvatia.ad;

import org.json.JSONObject;

public final class AdControl {

	final AdResponse response;

	//获取下一条广告的间隔
	private int reqInterval;

	public AdControl(final AdResponse response, final JSONObject json) {
		this.response = response;
		this.reqInterval = json.optInt("req-interval", 0);
	}

	public int getReqInterval() {
		return reqInterval;
	}

	public void setReqInterval(int reqInterval) {
		this.reqInterval = reqInterval;
	}
}
