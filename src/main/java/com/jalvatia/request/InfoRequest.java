/*
 * Builds an app info request from these four fields only, since needCommonParams returns false and
 * getGetMethodUrl skips the common set.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.JalvaTia;
import com.jalvatia.device.DeviceInfo;

import org.apache.http.HttpEntity;

/**
 * 获取app信息的请求参数
 */
public class InfoRequest extends BaseRequest {

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	@Override
	public Bundle getParams() {
		Bundle bundle = new Bundle();
		bundle.putString("app", JalvaTia.getInstance().getAppID());
		// The uid field carries the device check ID, not the value the common set sends as uid.
		bundle.putString("uid", DeviceInfo.getInstance().getChkID());
		bundle.putString("dt", "Android");
		bundle.putString("cc", DeviceInfo.getInstance().getCountry());
		return bundle;
	}

	@Override
	public String getUrl() {
		return "http://mga.api.appstore.example/mrg/info/";
	}

	@Override
	public boolean needCommonParams() {
		return false;
	}
}
