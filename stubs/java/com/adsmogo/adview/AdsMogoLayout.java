package com.adsmogo.adview;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the AdsMogo ad mediation view (an ad service, not rebuilt here): a plain empty view with the
 * members the app calls, so that the video screen can place it, show and hide it. It fetches and shows no ads.
 */
public class AdsMogoLayout extends LinearLayout {
	public AdsMogoLayout(Activity activity, String mogoId, boolean expressMode) {
		super(activity);
	}

	public void setADEnable(boolean enable) {
	}

	public void clearThread() {
	}

	public static void clear() {
	}
}
