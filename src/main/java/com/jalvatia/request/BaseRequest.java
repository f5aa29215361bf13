/*
 * Defines the shared shape of an ad-server request: a subclass supplies its own parameters,
 * endpoint and optional body, and this class turns the parameters into a query string.
 * getGetMethodUrl calls getParams, then adds the device and app fields from addCommonParams unless
 * needCommonParams is overridden to return false, URL-encodes every value and joins them.
 * getAdSize gives subclasses a banner size string to send under SIZE_FIELD, and requestTime
 * records when the object was built.
 */
package com.jalvatia.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalvatia.JalvaTia;
import com.jalvatia.config.SdkConfig;
import com.jalvatia.device.DeviceInfo;
import com.jalvatia.device.DeviceUtils;
import com.jalvatia.device.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * 网络请求的基类
 * 
 */
public abstract class BaseRequest {
	public static final String SIZE_FIELD = "size";

	/**
	 * Ad type codes; subclasses that take a type from the caller accept only these two values.
	 */
	public static final int BANNER = 0;
	public static final int TABLET_BANNER = 1;
	protected static final String SUFFIX = "//";
	protected long requestTime = 0;

	public BaseRequest() {
		// Wall-clock milliseconds at construction, not at the time the request is sent.
		requestTime = System.currentTimeMillis();
	}

	public abstract Bundle getParams();

	public abstract String getUrl();

	public boolean needCommonParams() {
		return true;
	}

	public abstract HttpEntity getEntity() throws UnsupportedEncodingException;

	/**
	 * 添加公共的请求参数字段
	 * 
	 * @param bundle
	 */
	private static final void addCommonParams(Bundle bundle) {
		// Writes into the bundle the subclass already filled, so a key set by both ends up with
		// the common value.
		DeviceInfo info = DeviceInfo.getInstance();
		bundle.putString("v", "3");
		bundle.putString("uid", info.getUid());
		bundle.putString("ckid", info.getChkID());

		// device type
		bundle.putString("dt", info.IsPad() ? "Android_Pad" : "Android");

		// os version
		bundle.putString("osv", info.getOSV());

		bundle.putString("os", info.getModel());

		// 系统是否被越狱0未 1是
		bundle.putString("jb", "0");

		// screen size
		bundle.putString("sr", info.getScreen());

		// orientation
		bundle.putString("ori", String.valueOf(info.getOrientation()));

		// 经度,纬度
		bundle.putString("gps", "0,0");

		// network type
		bundle.putString("net", info.getNetworkType());

		// app id
		bundle.putString("app", JalvaTia.getInstance().getAppID());

		// app version
		bundle.putString("appv", JalvaTia.getInstance().getAppVersion());

		// country code
		bundle.putString("cc", info.getCountry());

		// language
		bundle.putString("lang", info.getLanuage());

		// sdk version
		bundle.putString("sdk", SdkConfig.SDK_VERSION);

		// device
		bundle.putString("dev", "");

		// punch box user id
		bundle.putString("puid", "");

		bundle.putString("wmac", info.getMac());

		bundle.putString("isp", info.getOperator());

		bundle.putString("fshv", "10");

		// The same millisecond value is sent as rnd and passed to getVerificationCode with the app
		// ID and check ID, so the two fields always come from one clock read.
		long randomValue = System.currentTimeMillis();
		bundle.putString("rnd", String.valueOf(randomValue));

		// 校验码
		String verificationCode = DeviceUtils.getVerificationCode(JalvaTia
				.getInstance().getAppID(), info.getChkID(), String
				.valueOf(randomValue));
		bundle.putString("at", verificationCode);

		// 是否是测试数据
		bundle.putString("test", SdkConfig.IS_TEST_DATA ? "1" : "0");

		bundle.putString("btn", "1");

		// 像素密度
		bundle.putString("dsty", String.valueOf(info.getDensity()));

	}

	/**
	 * 获取Banner的尺寸
	 * 
	 * @param adType
	 *            广告样式
	 * @param densityDpi
	 *            密度
	 * @param width
	 *            屏幕宽度，像素
	 * @return
	 */
	public String getAdSize(int adType, int densityDpi, int width) {
		// Density decides first and the tablet width check may override it. For example, a tablet
		// at 320 dpi and 600 px wide gets 640x100 from the switch and then 480x60, while a phone
		// banner at 240 dpi gets 480x75.
		String size = "320x50";
		if (adType == TABLET_BANNER) {
			size = "728x90";
		}
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW: // 120
			size = "320x50";
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			size = "320x50";
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			size = "480x75";
			break;
		case DisplayMetrics.DENSITY_XHIGH: // 320
			size = "640x100";
			break;
		}

		if (adType == TABLET_BANNER) {
			// A tablet narrower than 480 px keeps the density size, or 728x90 if the density
			// matched no case.
			if (width < 480) {
			} else if (width < 728) {
				size = "480x60";
			} else {
				size = "728x90";
			}
		}
		return size;
	}

	/**
	 * 以get的方式获取请求拼接后的连接
	 * 
	 * @return
	 */
	public String getGetMethodUrl() {
		Bundle bundle = getParams();
		if (bundle == null) {
			bundle = new Bundle();
		}

		if (needCommonParams()) {
			addCommonParams(bundle);
		}

		Set<String> keys = bundle.keySet();

		StringBuilder sb = new StringBuilder();
		// Every value goes through the one-argument URLEncoder.encode, which uses the platform
		// default charset.
		for (String key : keys) {
			sb.append("&").append(key).append("=")
					.append(URLEncoder.encode(bundle.getString(key)));
		}

		String query = sb.toString();

		if (!TextUtils.isEmpty(query)) {
			// Only the first separator becomes the query start; an empty bundle yields an empty
			// string with no question mark.
			query = query.replaceFirst("&", "?");
		}
		Logger.i("RequestBase", "[[request]]:" + query);
		return query;
	}

	/**
	 * 获取请求的时间
	 * 
	 * @return
	 */
	public long getRequestTime() {
		return requestTime;
	}
}
