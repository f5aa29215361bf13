/*
 * Builds a request for the virtual goods list with no body, sending only the device and app fields
 * set in getParams, since the common parameters are turned off.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.JalvaTia;
import com.jalvatia.device.DeviceInfo;

import org.apache.http.HttpEntity;

public class VirtualGoodsRequest extends BaseRequest {

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	@Override
	public Bundle getParams() {
		Bundle bundle = new Bundle();
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		bundle.putString("country_code", deviceInfo.getCountry());
		bundle.putString("language_code", deviceInfo.getLanuage());
		bundle.putString("device_type", deviceInfo.IsPad() ? "android_pad"
				: "android");
		bundle.putString("devide_name", "android,1");
		bundle.putString("lad", "0");
		bundle.putString("udid", deviceInfo.getUid());
		bundle.putString("os_version", deviceInfo.getOSV());
		bundle.putString("app_id", JalvaTia.getInstance().getAppID());
		bundle.putString("app_version", JalvaTia.getInstance().getAppVersion());
		bundle.putString("library_version", "3.0.3");
		// The token and the timestamp each read the clock separately, so they can differ by a
		// millisecond or more.
		bundle.putString("token", System.currentTimeMillis() + "");
		// api_ver is set only in this request, not in the spend request.
		bundle.putString("api_ver", "2");
		bundle.putString("timestamp", System.currentTimeMillis() + "");
		return bundle;
	}

	@Override
	public String getUrl() {
		String url = "http://www.adserver.example/click/get_vg";
		return url;
	}

	@Override
	public boolean needCommonParams() {
		return false;
	}

}
