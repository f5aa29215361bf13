/*
 * Holds one ad entry of an AdResponse (its type, body and two URLs, each read from a JSON object
 * with an empty-string default) together with a back-reference to the owning response.
 */
package com.jalvatia.ad;

import org.json.JSONObject;

public final class AdData {

	final AdResponse response;

	// 广告类型
	private String type;

	// 广告实体，内容会根据广告的type来定
	private String body;

	// 广告的后台链接
	private String serverUrl;

	// 预处理链接（广告点击需要请求的链接）
	private String purchaseUrl;

	/**
	 * Leaves all four strings null; the JSON constructor instead falls back to an empty string for
	 * each missing key.
	 */
	public AdData(final AdResponse response) {
		this.response = response;
	}

	public AdData(final AdResponse response, final JSONObject json) {
		this.response = response;
		this.type = json.optString("type", "");
		this.body = json.optString("body", "");
		this.serverUrl = json.optString("surl", "");
		this.purchaseUrl = json.optString("pturl", "");
	}

	public String getBody() {
		return body;
	}

	public String getPturl() {
		return purchaseUrl;
	}

	public String getSurl() {
		return serverUrl;
	}

	public String getType() {
		return type;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPturl(String pturl) {
		this.purchaseUrl = pturl;
	}

	public void setSurl(String surl) {
		this.serverUrl = surl;
	}

	public void setType(String type) {
		this.type = type;
	}
}
