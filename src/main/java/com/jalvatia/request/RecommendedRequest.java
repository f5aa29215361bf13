/*
 * Builds a recommended-apps list request that sends the fixed frm value and the mode as osr. The
 * mode is 1 unless it is given to the constructor or changed by setAdMode before the query is
 * built.
 */
package com.jalvatia.request;

import android.os.Bundle;

import org.apache.http.HttpEntity;

/**
 * 推荐应用广告墙的请求参数 .
 */
public class RecommendedRequest extends BaseRequest {

	private int adMode = 1;

	public RecommendedRequest() {
	}

	public RecommendedRequest(int mode) {
		adMode = mode;
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	@Override
	public Bundle getParams() {
		Bundle bundle = new Bundle();
		bundle.putString("frm", "mg3");
		bundle.putString("osr", String.valueOf(adMode));
		return bundle;
	}

	@Override
	public String getUrl() {
		return "http://mga.api.appstore.example/mrg/list/";
	}

	/**
	 * @param adMode
	 *            广告模式
	 */
	public void setAdMode(int adMode) {
		this.adMode = adMode;
	}

}
