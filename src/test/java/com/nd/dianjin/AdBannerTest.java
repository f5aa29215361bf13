package com.nd.dianjin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.nd.dianjin.other.ApkDownloader;
import com.nd.dianjin.view.ad.AdWebView;
import com.norvatia.SandboxRunner;

import standin.DianJinAdServer;
import standin.StandIn;

@RunWith(SandboxRunner.class)
public class AdBannerTest {
	private final DianJinAdServer ads = new DianJinAdServer();
	private StandIn standIn;

	@Before
	public void start() throws IOException {
		standIn = StandIn.start().host(DianJinAdServer.HOST, ads);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** Runs the main looper until {@code done} holds, for up to 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static class Heard extends AdBannerListener {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onReceiveSucceed() {
			calls.add("succeed");
		}

		@Override
		public void onReceiveFailed() {
			calls.add("failed");
		}
	}

	@Test
	public void adBannerLoadsTheAdPageForItsAppKeyAndTellsItsListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DianJinPlatform.initialize(activity, 7, "banner-key");
		final AdBanner banner = new AdBanner(activity);
		Heard heard = new Heard();
		banner.setAdListener(heard);
		activity.setContentView(banner);
		waitFor(() -> AdBanner.getWebView(banner) != null && shadowOf(AdBanner.getWebView(banner)).getLastLoadedUrl() != null);

		AdWebView web = AdBanner.getWebView(banner);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://" + DianJinAdServer.HOST + "/page?") && page.endsWith("appKey=banner-key"));
		assertEquals(View.INVISIBLE, web.getVisibility());
		// Robolectric's WebView loads nothing: finish the page as the engine would
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		waitFor(() -> !heard.calls.isEmpty());
		assertEquals("[succeed]", heard.calls.toString());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void adBannerTellsItsListenerWhenNoAdComes() throws Exception {
		standIn.stop();
		standIn = StandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DianJinPlatform.initialize(activity, 7, "banner-key");
		AdBanner banner = new AdBanner(activity);
		Heard heard = new Heard();
		banner.setAdListener(heard);
		activity.setContentView(banner);
		waitFor(() -> !heard.calls.isEmpty());
		assertEquals("[failed]", heard.calls.toString());
		assertEquals(null, AdBanner.getWebView(banner));
	}

	@Test
	public void apkDownloaderBringsTheApkWithAProgressAndAFinishedNotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// the APK's body stops half way until the progress notification is seen
		final CountDownLatch seen = new CountDownLatch(1);
		standIn.host(DianJinAdServer.HOST, exchange -> {
			exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len / 2);
					out.flush();
					try {
						seen.await();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					out.write(b, off + len / 2, len - len / 2);
				}
			});
			ads.handle(exchange);
		});
		String url = standIn.local(DianJinAdServer.HOST, "/apk/pintu.apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ApkDownloader.getInstance(context).download(url);
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(notifications).startsWith("已完成"));
		seen.countDown();
		waitFor(() -> text(notifications).equals("下载成功！"));
		File apk = new File(Environment.getExternalStorageDirectory(), "diandong/pintu.apk");
		assertArrayEquals(ads.apk("pintu.apk"), Files.readAllBytes(apk.toPath()));
		// a tap on the finished notification opens the installer for that file
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		all.get(all.size() - 1).contentIntent.send();
		Intent install = shadowOf((Application) context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("pintu.apk", install.getData().getLastPathSegment());

		// a finished URL can be downloaded again
		ApkDownloader.getInstance(context).download(url);
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(notifications).equals("下载成功！") && shadowOf(notifications).size() == 2);
	}

	@Test
	public void apkDownloaderTellsOfAFailureWhenTheApkAnswersAnErrorWithNoBody() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		standIn.host(DianJinAdServer.HOST, exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ApkDownloader.getInstance(context).download(standIn.local(DianJinAdServer.HOST, "/apk/pintu.apk"));
		waitFor(() -> text(notifications).startsWith("下载"));
		assertEquals("下载失败！", text(notifications));
	}

	private static String text(NotificationManager notifications) {
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		if (all.isEmpty()) return "";
		CharSequence text = all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT);
		return String.valueOf(text);
	}
}
