package com.jalvatia.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalvatia.device.DeviceUtils;

/**
 * Reports installs of downloaded APKs, and on a network change resends unsent
 * reports and resumes unfinished downloads.
 */
public class ArchiveMonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context app = context.getApplicationContext();
		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && intent.getData() != null) {
			final String packageName = intent.getData().getSchemeSpecificPart();
			new Thread() {
				@Override
				public void run() {
					new FeedbackReporter().sendInstallFeedback(app, packageName);
				}
			}.start();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && DeviceUtils.isNetworkConnected(app)) {
			new Thread() {
				@Override
				public void run() {
					new FeedbackReporter().sendDownloadInstalledFeedback(app);
				}
			}.start();
			DownloadInfo[] downloads = DownloadDatabase.getInstance(app).query();
			if (downloads != null) {
				for (DownloadInfo download : downloads) {
					if (download.getStatus() != ArchiveDownloadService.STATUS_DONE) {
						ArchiveDownloadService.start(app, download.getDownloadUrl());
					}
				}
			}
		}
	}
}
