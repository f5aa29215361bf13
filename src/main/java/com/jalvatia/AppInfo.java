/*
 * Holds the display settings for ads, read from the JSON text the info request returns. The
 * no-argument constructor sets fallback values, and the string constructor starts from those and
 * overrides each key it finds. JalvaTia.addAdView reads sizetpl or fulltpl to scale the ad window,
 * but only while hasError is false.
 */
package com.jalvatia;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	private int screen;
	private int switchStatus;
	/**
	 * Fraction of screen width and height used for non-full-screen ad windows, kept at or below 1.
	 */
	private double sizetpl;// scale of the ad window
	private int newcon;
	private int full;
	private double fulltpl;// scale of the full screen ad window
	private int fullscreen;
	/**
	 * Stays null unless parsing fails; hasError reads it.
	 */
	private String err;

	public AppInfo() {
		screen = 2;
		switchStatus = 0;
		sizetpl = 0.9;
		newcon = 0;
		full = 0;
		fulltpl = 0.9;
		fullscreen = 1;
	}

	/**
	 * A missing "switch" key gives 1 here, while the no-argument constructor leaves it at 0.
	 */
	public AppInfo(String info) {
		this();
		try {
			JSONObject jsonResult = new JSONObject(info);
			screen = jsonResult.optInt("screen", 2);
			switchStatus = jsonResult.optInt("switch", 1);
			sizetpl = jsonResult.optDouble("sizetpl", 0.9);
			// Caps the scale at 1 so the window never exceeds the screen, e.g. 1.2 becomes 1;
			// values below 1 are kept unchanged.
			sizetpl = sizetpl > 1 ? 1 : sizetpl;
			newcon = jsonResult.optInt("newcon", 0);
			full = jsonResult.optInt("full", 0);
			fulltpl = jsonResult.optDouble("fulltpl", 0.9);
			fulltpl = fulltpl > 1 ? 1 : fulltpl;
			fullscreen = jsonResult.optInt("fullscreen", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			err = "invalid app info";
		}

	}

	public String getErr() {
		return err;
	}

	public int getFull() {
		return full;
	}

	public int getFullscreen() {
		return fullscreen;
	}

	public double getFulltpl() {
		return fulltpl;
	}

	public int getNewcon() {
		return newcon;
	}

	public int getScreen() {
		return screen;
	}

	public double getSizetpl() {
		return sizetpl;
	}

	public int getSwitchStatus() {
		return switchStatus;
	}

	/**
	 * True only after the string constructor failed to parse its input.
	 */
	public boolean hasError() {
		return !TextUtils.isEmpty(err);
	}

	public void setNewcon(int newcon) {
		this.newcon = newcon;
	}
}
