package com.jalvatia.monitor;

import android.content.Context;

import com.jalvatia.device.ConfigStore;

import java.io.File;

/**
 * Settings of the download monitor: the app id and version the feedback reports
 * carry, and the folder the APKs are downloaded to.
 */
public final class ArchiveMonitorUtil {
	private static String downloadPath;

	private ArchiveMonitorUtil() {
	}

	public static void initMonitorConfigs(Context context, String appId, String version) {
		ConfigStore config = new ConfigStore(context);
		config.saveStringConfig("app", appId);
		config.saveStringConfig("appv", version);
		initDownloadPath(context);
	}

	static void initDownloadPath(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		downloadPath = new File(base, "download").getAbsolutePath();
	}

	/** the download folder, created when missing, without a trailing separator */
	public static String getDownloadPath() {
		if (downloadPath != null) {
			new File(downloadPath).mkdirs();
		}
		return downloadPath;
	}
}
