/*
 * Builds a spend request whose body arrives as Base64 text and is sent decoded. The device and app
 * fields set in getParams go in the query in place of the common set.
 */
package com.jalvatia.request;

import android.os.Bundle;
import android.util.Base64;

import com.jalvatia.JalvaTia;
import com.jalvatia.device.DeviceInfo;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 消费接口请求
 */
public class SpendVirtualGoodsRequest extends BaseRequest {
	private String body;
	public SpendVirtualGoodsRequest(String body){
		this.body = body;
	}
	
	@Override
	public HttpEntity getEntity() {
		if(body!=null){
			// Android's Base64.decode throws IllegalArgumentException on malformed input rather
			// than returning null; a null body gives a null entity.
			byte[] data = Base64.decode(body, Base64.DEFAULT);
			if (data != null) {
				ByteArrayEntity entity = new ByteArrayEntity(data);
				return entity;				
			}
		}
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
		bundle.putString("device_name", "android,1");
		bundle.putString("lad", "0");
		bundle.putString("udid", deviceInfo.getUid());
		bundle.putString("os_version", deviceInfo.getOSV());
		bundle.putString("app_id", JalvaTia.getInstance().getAppID());
		bundle.putString("app_version", JalvaTia.getInstance().getAppVersion());
		bundle.putString("library_version", "3.0.3");
		// The token is the current time in milliseconds, so it changes on each call to getParams.
		bundle.putString("token", System.currentTimeMillis() + "");
		return bundle;
	}

	@Override
	public String getUrl() {
		String url = "http://www.adserver.example/click/purchase_vg/spend";
		return url;
	}

	@Override
	public boolean needCommonParams() {
		return false;
	}

}
