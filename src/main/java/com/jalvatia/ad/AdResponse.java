/*
 * Parses the ad server's reply, either a bare error code or a JSON object, into flat fields, an
 * array of AdData entries and an optional AdControl, each child holding a reference back to this
 * response. Fields that a given parse does not touch keep their previous values.
 */
package com.jalvatia.ad;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends BaseResponse {
	private boolean result;

	private int error;
	
	// 版本号
	private int version;

	// 广告位ID
	private String pos;

	// 请求广告大小
	private String size;

	/**
	 * 可选参数, 是否全屏
	 */
	private int fullscr;

	/**
	 * 可选参数
	 */
	private int vbf;

	/**
	 * 可选参数, 广告标识
	 */
	private String domain;

	/**
	 * 可选参数, 是否支持调起第三方
	 */
	private int otherSdks;

	/**
	 * 可选参数
	 */
	private String sbd;

	/**
	 * 可选参数, 获得广告数
	 */
	private int items;

	// 广告数据
	private AdData[] datas;

	// 广告位控制参数
	private AdControl ctrl;

	/**
	 * Fallbacks used by parse when the JSON lacks "pos" or "size".
	 */
	public static final String DEFAULT_POS = "0,0";
	
	public static final String DEFAULT_SIZE = "0x0";
	
	public AdControl getCtrl() {
		return ctrl;
	}

	public AdData[] getDatas() {
		return datas;
	}

	public String getDomain() {
		return domain;
	}

	public int getError() {
		return error;
	}

	public int getItems() {
		return items;
	}

	public int getOtherSDKs() {
		return otherSdks;
	}

	public String getPos() {
		return pos;
	}

	public String getSbd() {
		return sbd;
	}

	public String getSize() {
		return size;
	}

	public int getVbf() {
		return vbf;
	}

	public int getVersion() {
		return version;
	}

	public int isFullscr() {
		return fullscr;
	}

	public boolean isResultOK() {
		return result;
	}

	@Override
	public void parse(final String data) {
		// A null or empty reply returns at once and changes no field.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		// A bare "0" or "-1" is an error code instead of a JSON body
		if ("0".equals(data) || "-1".equals(data)) {
			// Example: a reply of "-1" sets result false and error -1, while every other field
			// stays as it was.
			result = false;
			error = Integer.parseInt(data);
			return;
		}
		try {
			final JSONObject json = new JSONObject(data);
			this.result = json.optBoolean("result", false);
			// A JSON body without "err" reads as error -1, the same code as a bare "-1" reply.
			this.error = json.optInt("err", -1);
			this.version = json.optInt("ver", 1);
			this.pos = json.optString("pos", DEFAULT_POS);
			this.size = json.optString("size", DEFAULT_SIZE);
			this.fullscr = json.optInt("fullscr", 0);
			this.vbf = json.optInt("vbf", 0);
			this.domain = json.optString("domain", "");
			this.otherSdks = json.optInt("other-sdks", 0);
			this.sbd = json.optString("sbd", "");
			this.items = json.optInt("items", 0);
			final JSONArray jsonArray = json.optJSONArray("datas");
			// A missing or empty "datas" array leaves datas untouched, so it stays null on a fresh
			// instance.
			if (null != jsonArray && 0 < jsonArray.length()) {
				final int size = jsonArray.length();
				// The array is assigned before it is filled, so if element i is not an object, the
				// JSONException leaves entries i and later null.
				this.datas = new AdData[size];
				for (int i = 0; i < size; i++) {
					this.datas[i] = new AdData(this, jsonArray.getJSONObject(i));
				}
			}
			final JSONObject ctrlJson = json.optJSONObject("ad-act-ctrl");
			if (null != ctrlJson) {
				this.ctrl = new AdControl(this, ctrlJson);
			}
		} catch (JSONException e) {
			// On malformed JSON the exception is only printed; fields assigned before the failing
			// key keep their new values.
			e.printStackTrace();
		}
	}

	public void setCtrl(AdControl ctrl) {
		this.ctrl = ctrl;
	}

	public void setDatas(AdData[] datas) {
		this.datas = datas;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setFullscr(int fullscr) {
		this.fullscr = fullscr;
	}

	public void setItems(int items) {
		this.items = items;
	}

	public void setOtherSDKs(int otherSdks) {
		this.otherSdks = otherSdks;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setSbd(String sbd) {
		this.sbd = sbd;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setVbf(int vbf) {
		this.vbf = vbf;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
