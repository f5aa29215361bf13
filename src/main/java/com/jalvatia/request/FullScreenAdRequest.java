/*
 * Builds a full-screen ad request whose only own query field, osr, is the mode given to the
 * constructor; the common parameters are added and there is no body.
 */
package com.jalvatia.request;

import android.os.Bundle;

import org.apache.http.HttpEntity;

/**
 * 全屏广告请求参数
 */
public class FullScreenAdRequest extends BaseRequest {
	private int adMode = 2;

	/**
	 * @param mode
	 *            全屏广告模式
	 */
	public FullScreenAdRequest(int mode) {
		adMode = mode;
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	@Override
	public Bundle getParams() {
		Bundle bundle = new Bundle();
		bundle.putString("osr", String.valueOf(adMode));
		return bundle;
	}

	@Override
	public String getUrl() {
		return "http://mga.api.appstore.example/mrg/full/";

	}

}
