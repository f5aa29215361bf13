package com.jalvatia.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Hands APK links from the ad pages to the download service: records the link's ad type,
 * asks before a download over a mobile network, and queues the link once.
 */
public class MarketDownloadManager {
	private static MarketDownloadManager instance;

	private ArchiveDownloadQueue queue;
	private Context boundContext;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			queue = ArchiveDownloadQueueStub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			queue = null;
		}
	};

	private MarketDownloadManager() {
	}

	public static synchronized MarketDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new MarketDownloadManager();
		}
		return instance;
	}

	/** binds to the download service */
	public void init(Context context) {
		if (boundContext == null) {
			boundContext = context.getApplicationContext();
			boundContext.bindService(new Intent(boundContext, ArchiveDownloadService.class), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unbind(Context context) {
		if (boundContext != null) {
			boundContext.unbindService(connection);
			boundContext = null;
			queue = null;
		}
	}

	public void startDownloadPreprocess(final Context context, final String url, int adType) {
		try {
			if (queue != null && queue.isAddedToDownloadQueue(url)) {
				return;
			}
		} catch (RemoteException e) {
			queue = null;
		}
		final String fileName = Uri.decode(Uri.parse(url).getLastPathSegment());
		DownloadDatabase db = DownloadDatabase.getInstance(context);
		db.delete(DownloadDatabase.ADTYPE_TABLE_NAME, DownloadDatabase.CONFIG_FIELD_FILENAME + "=?",
				new String[] { fileName });
		ContentValues cv = new ContentValues();
		cv.put(DownloadDatabase.CONFIG_FIELD_FILENAME, fileName);
		cv.put(DownloadDatabase.CONFIG_FIELD_ADTYPE, adType);
		db.insert(DownloadDatabase.ADTYPE_TABLE_NAME, null, cv);

		if (NetworkUtil.isWifiNetwork(context) || !(context instanceof Activity)) {
			enqueue(context, url);
			return;
		}
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final boolean cancelled = which != DialogInterface.BUTTON_POSITIVE;
				final Context app = context.getApplicationContext();
				new Thread() {
					@Override
					public void run() {
						new FeedbackReporter().sendConfirmFeedback(app, cancelled, fileName);
					}
				}.start();
				if (!cancelled) {
					enqueue(context, url);
				}
			}
		};
		new AlertDialog.Builder(context).setMessage("Download " + fileName + " over the mobile network?")
				.setPositiveButton("Download", answer).setNegativeButton("Cancel", answer).show();
	}

	private void enqueue(Context context, String url) {
		if (queue != null) {
			try {
				queue.addToDownloadQueue(url);
				return;
			} catch (RemoteException e) {
				queue = null;
			}
		}
		ArchiveDownloadService.start(context, url);
	}
}
