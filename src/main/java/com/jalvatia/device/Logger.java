package com.jalvatia.device;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind one switch (JalvaTia.enableLogging).
 */
public final class Logger {
	private static boolean enabled = false;

	private Logger() {
	}

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (enabled) {
			Log.w(tag, msg);
		}
	}
}
