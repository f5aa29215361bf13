package com.jalvatia.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports installs of downloaded APKs, and on a network change resends unsent
 * reports and resumes unfinished downloads.
 */
public class ArchiveMonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
