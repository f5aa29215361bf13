/*
 * Wraps one private SharedPreferences file with typed getters, which return the caller's default
 * when a key is absent, and typed setters. Each save opens its own editor and commits
 * synchronously, so the value is written before the method returns.
 */
package com.jalvatia.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ConfigStore {
	private SharedPreferences prefs;

	public ConfigStore(Context context) {
		prefs = context.getSharedPreferences("jalvatia", Context.MODE_PRIVATE);
	}

	public int getIntConfig(String key, int def) {
		return prefs.getInt(key, def);
	}

	public long getLongConfig(String key, long def) {
		return prefs.getLong(key, def);
	}

	public String getStringConfig(String key, String def) {
		return prefs.getString(key, def);
	}

	public void saveIntConfig(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit() writes on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	public void saveLongConfig(String key, long value) {
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveStringConfig(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveBooleanConfig(String key, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
