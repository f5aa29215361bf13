package com.jalvatia.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.jalvatia.JalvaTia;
import com.norvatia.SandboxRunner;

import standin.JalvaTiaAdServer;
import standin.StandIn;

@RunWith(SandboxRunner.class)
public class ArchiveMonitorTest {
	private StandIn standIn;
	private JalvaTiaAdServer server;
	private Activity activity;
	private Application app;
	private ServiceController<ArchiveDownloadService> service;

	@Before
	public void setUp() throws Exception {
		standIn = StandIn.start();
		server = new JalvaTiaAdServer(standIn);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = activity.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		for (String table : new String[] { "config", "subConfig", "statistic", "adType" }) {
			DownloadDatabase.getInstance(app).delete(table, null, null); // the database outlives a test
		}
		// the system's part: the download service that bindService reaches
		service = Robolectric.buildService(ArchiveDownloadService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ArchiveDownloadService.class),
				service.get().onBind(null));
		JalvaTia.getInstance().init(activity, JalvaTiaAdServer.APP_ID, "", "1.0");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		JalvaTia.getInstance().release();
		service.destroy();
		standIn.stop();
	}

	@Test
	public void anApkLinkIsDownloadedOnceInSectionsThenReportedAndItsInstallToo() throws Exception {
		// the inner ad's link: its host is reached through the proxy settings, as every SDK client must
		String url = "http://mga.api.appstore.example/mrg/com.anzhuoshangdian.market.apk";
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, url, 0);
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, url, 0);
		JSONObject report = new JSONObject(awaitReport("\"event\":1"));

		assertArrayEquals(server.apkBytes("com.anzhuoshangdian.market.apk"), downloaded("com.anzhuoshangdian.market.apk"));
		assertEquals("com.anzhuoshangdian.market", report.getString("packagename"));
		assertEquals(0, report.getInt("adtype"));
		assertEquals("[bytes=0-, bytes=0-199, bytes=200-399, bytes=400-600]", sorted(server.ranges));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("content://com.norvatia.babaxiong.jalvatia.apk/com.anzhuoshangdian.market.apk", installer.getDataString());

		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.anzhuoshangdian.market")));
		report = new JSONObject(awaitReport("\"event\":2"));
		assertEquals("com.anzhuoshangdian.market.apk", report.getString("apkname"));
		assertEquals(0, report.getInt("adtype"));
	}

	@Test
	public void aBrokenOffDownloadResumesFromItsSectionsWhenTheNetworkReturns() throws Exception {
		String url = server.apkUrl("star-racer.apk");
		server.breakBelow = 200; // the first section (0-199) breaks off on every try
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, url, 1);
		awaitQueueEmpty("the download to break off");
		server.breakBelow = 0;
		server.ranges.clear();
		shadowOf(app).clearStartedServices();
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		JSONObject report = new JSONObject(awaitReport("\"event\":1"));

		assertArrayEquals(server.apkBytes("star-racer.apk"), downloaded("star-racer.apk"));
		assertEquals(1, report.getInt("adtype"));
		// halves of 200, 100, 50 and 25 bytes came before: only the rest of the first section is fetched again
		assertEquals("[bytes=0-, bytes=187-199]", sorted(server.ranges));
	}

	@Test
	public void aServerThatIgnoresRangeStillGivesEachSectionItsOwnPart() throws Exception {
		server.sectionStatus = 200; // each section's request answers the whole file
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, server.apkUrl("star-racer.apk"), 1);
		awaitReport("\"event\":1");
		assertArrayEquals(server.apkBytes("star-racer.apk"), downloaded("star-racer.apk"));
	}

	@Test
	public void anErrorStatusFailsTheSectionsAndEndsTheDownload() throws Exception {
		server.sectionStatus = 503;
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, server.apkUrl("star-racer.apk"), 1);
		awaitQueueEmpty("the download to fail");
		Cursor failed = DownloadDatabase.getInstance(app).query("subConfig", new String[] { "*" }, "status=2", null, null, null, null);
		assertEquals(3, failed.getCount()); // left for a resume when the network returns
		failed.close();
	}

	@Test
	public void aFileThatCannotBeOpenedFailsTheDownloadAlsoOnAResume() throws Exception {
		assertTrue(new File(ArchiveMonitorUtil.getDownloadPath(), "star-racer.apk").mkdirs()); // a folder in its place
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, server.apkUrl("star-racer.apk"), 1);
		awaitQueueEmpty("the download to fail");
		shadowOf(app).clearStartedServices();
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		awaitQueueEmpty("the resumed download to fail");
	}

	@Test
	public void onAMobileNetworkTheDownloadAsksFirstAndACancelIsReported() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		MarketDownloadManager.getInstance(activity).startDownloadPreprocess(activity, server.apkUrl("star-racer.apk"), 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		JSONObject report = new JSONObject(awaitReport("\"event\":1001"));
		assertEquals("star-racer.apk", report.getString("apkname"));
		assertEquals("[]", server.ranges.toString());
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The system's part: delivers the broadcast to the receiver that the manifest declares for it. */
	private void broadcast(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo receiver : receivers) {
			if (receiver.activityInfo.name.startsWith("com.jalvatia.")) {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
				return;
			}
		}
		fail("no receiver of the SDK for " + intent);
	}

	private byte[] downloaded(String name) throws Exception {
		return Files.readAllBytes(new File(ArchiveMonitorUtil.getDownloadPath(), name).toPath());
	}

	private static String sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		java.util.Collections.sort(copy);
		return copy.toString();
	}

	private String awaitReport(final String event) throws Exception {
		final String[] found = new String[1];
		await("a report with " + event, new Callable<Boolean>() {
			public Boolean call() {
				for (String report : new ArrayList<String>(server.reports)) {
					if (report.contains(event)) {
						found[0] = report;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private void awaitQueueEmpty(String what) throws Exception {
		final ArchiveDownloadQueue queue = ArchiveDownloadQueueStub.asInterface(service.get().onBind(null));
		await(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return queue.getSize() == 0;
			}
		});
	}

	/** Runs the main looper (the service's handler) until the condition holds. */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, false);
	}
}
