package com.jalvatia.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download service of the APK monitor: keeps the queue of APK links, probes each one's size,
 * fetches it in sections into one file (resumable through DownloadDatabase), shows the progress,
 * then sends the download report and opens the installer.
 */
public class ArchiveDownloadService extends Service {
	static final String EXTRA_URL = "url";
	static final int STATUS_DONE = 3;
	private static final int SECTIONS = 3;
	private static final String CHANNEL = "jalvatia_downloads";

	/** a queued download: its size and how its sections went */
	private static class Download {
		int total;
		int sections;
		int done;
		int failed;
		int[] received = new int[SECTIONS];
	}

	private final Map<String, Download> downloads = new HashMap<String, Download>();
	private final ExecutorService executor = Executors.newFixedThreadPool(SECTIONS);
	private Handler handler;

	private final ArchiveDownloadQueueStub queue = new ArchiveDownloadQueueStub() {
		@Override
		public boolean isAddedToDownloadQueue(String url) {
			synchronized (downloads) {
				return downloads.containsKey(url);
			}
		}

		@Override
		public void addToDownloadQueue(String url) {
			add(url);
		}

		@Override
		public int getSize() {
			synchronized (downloads) {
				return downloads.size();
			}
		}
	};

	/** queues a download through a start of the service, for callers that are not bound to it */
	static void start(Context context, String url) {
		context.startService(new Intent(context, ArchiveDownloadService.class).putExtra(EXTRA_URL, url));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (ArchiveMonitorUtil.getDownloadPath() == null) {
			ArchiveMonitorUtil.initDownloadPath(this);
		}
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onDownloadMessage(msg);
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return queue;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra(EXTRA_URL) != null) {
			add(intent.getStringExtra(EXTRA_URL));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	private void add(String url) {
		synchronized (downloads) {
			if (downloads.containsKey(url)) {
				return;
			}
			downloads.put(url, new Download());
		}
		executor.execute(new FetchPackageSizeRunnable(this, url, handler));
	}

	/** the messages of FetchPackageSizeRunnable (4: size) and ArchiveSectionDownloader (2: progress, 5: section end) */
	private void onDownloadMessage(Message msg) {
		final String url = (String) msg.obj;
		Download download;
		synchronized (downloads) {
			download = url == null ? null : downloads.get(url);
		}
		if (download == null) {
			return;
		}
		if (msg.what == 4) {
			if (msg.arg1 <= 0) {
				finish(url, download);
				return;
			}
			download.total = msg.arg1;
			download.sections = Math.min(SECTIONS, download.total);
			int part = download.total / download.sections;
			for (int i = 0; i < download.sections; i++) {
				int end = i == download.sections - 1 ? download.total - 1 : (i + 1) * part - 1;
				executor.execute(new ArchiveSectionDownloader(this, url, i * part, end, i, handler, true));
			}
			showProgress(url, download, null);
		} else if (msg.what == 2) {
			download.received[msg.arg1] = msg.arg2;
			showProgress(url, download, null);
		} else if (msg.what == 5) {
			if (msg.arg2 == STATUS_DONE) {
				download.done++;
			} else {
				download.failed++;
			}
			if (download.done + download.failed == download.sections) {
				finish(url, download);
			}
		}
	}

	private void finish(String url, Download download) {
		synchronized (downloads) {
			downloads.remove(url);
		}
		final int notificationId = url.hashCode();
		if (download.sections == 0 || download.failed > 0) {
			// left unfinished in the database: ArchiveMonitorReceiver resumes it when the network comes back
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(DownloadDatabase.CONFIG_FIELD_STATUS, STATUS_DONE);
		DownloadDatabase.getInstance(this).update(DownloadDatabase.CONFIG_TABLE_NAME, cv, "url=?", new String[] { url });

		final File apk = new File(ArchiveMonitorUtil.getDownloadPath(), Uri.decode(Uri.parse(url).getLastPathSegment()));
		final Context app = getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				new FeedbackReporter().sendDownloadFeedback(app, apk, notificationId);
			}
		}.start();
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ArchiveFileProvider.uriFor(this, apk) : Uri.fromFile(apk),
				ArchiveFileProvider.APK_TYPE);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		showProgress(url, download, PendingIntent.getActivity(this, notificationId, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		startActivity(install);
	}

	/** the download's notification: its progress, or when {@code open} is given, done and opening the installer */
	@SuppressWarnings("deprecation")
	private void showProgress(String url, Download download, PendingIntent open) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		int received = 0;
		for (int bytes : download.received) {
			received += bytes;
		}
		builder.setContentTitle(Uri.decode(Uri.parse(url).getLastPathSegment()));
		if (open == null) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
					.setProgress(download.total, received, false);
		} else {
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("Downloaded, tap to install")
					.setContentIntent(open).setAutoCancel(true);
		}
		manager.notify(url.hashCode(), builder.build());
	}
}
