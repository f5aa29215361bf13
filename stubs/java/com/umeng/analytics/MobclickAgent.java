package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (an analytics service, not rebuilt here): sends nothing anywhere.
 * Its online parameters are the values kept in the app's SharedPreferences file {@link #PREFS}
 * (empty when unset), so that a run can set e.g. {@code noad_software_count} or {@code bbx_close_setting_noad}.
 */
public class MobclickAgent {
	public static final String PREFS = "mobclick_online_config";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
