package com.mirerio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.norvatia.SandboxRunner;

import standin.MixAdServer;
import standin.StandIn;

@RunWith(SandboxRunner.class)
public class MIXViewTest {
	private final MixAdServer server = new MixAdServer();
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private StandIn standIn;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		standIn = StandIn.start().host(MixAdServer.HOST, server);
		MIXView.showing = false;
		MIXViewActivity.instance = null;
		MIXView.setListener(new MIXViewListener() {
			public void mixViewPreloadSucceed(String tag) { calls.add("preloaded " + tag); }
			public void mixViewNoAdWillPresent(String tag) { calls.add("no ad " + tag); }
			public void mixViewDidShowAd(String tag) { calls.add("shown " + tag); }
			public void mixViewDidFailtoShowAd(String tag) { calls.add("failed " + tag); }
		});
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private MIXView init() throws InterruptedException {
		MIXView mix = new MIXView(host, "spid7", false);
		until(() -> calls.contains("preloaded open"));
		calls.clear();
		return mix;
	}

	/** Shows the tag's ad and opens the ad screen that the hub starts. */
	static MIXViewActivity show(MIXView mix, Activity host, String tag) throws InterruptedException {
		mix.showAd(tag);
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(MIXViewActivity.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(MIXViewActivity.class, started[0]).setup().get();
	}

	static String page(MIXViewActivity screen) {
		return shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
	}

	/** Finds the page's link that starts with {@code prefix}, as the web view would hand it over. */
	static String link(MIXViewActivity screen, String prefix) {
		Matcher m = Pattern.compile(Pattern.quote(prefix) + "[^'\"]*").matcher(page(screen));
		assertTrue(prefix, m.find());
		return m.group();
	}

	static void follow(MIXViewActivity screen, String prefix) {
		assertTrue(shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, link(screen, prefix)));
	}

	private long count(String prefix) {
		return server.records().stream().filter(r -> r.startsWith(prefix)).count();
	}

	@Test
	public void initSendsTheActivationOnceAndTheAppListWeekly() throws Exception {
		init();
		until(() -> server.records().contains("activation initial=1") && server.records().contains("applist " + host.getPackageName()));
		init();
		until(() -> server.records().contains("activation initial=0"));
		assertEquals(1, count("activation initial=1"));
		assertEquals(1, count("applist "));
	}

	@Test
	public void preloadedAdShowsFromTheCacheReportsItsImpressionAndItsDurationOnClose() throws Exception {
		MIXViewActivity screen = show(init(), host, "open");
		assertTrue(page(screen).contains("宝宝学英语"));
		assertTrue(page(screen).contains("data:image/svg+xml"));
		assertFalse(page(screen).contains("[[["));

		follow(screen, "mix://impression?");
		until(() -> calls.contains("shown open") && count("impression open") == 1);
		follow(screen, "mix://click?");
		until(() -> count("click open") == 1);
		follow(screen, "mix://close");
		assertTrue(screen.isFinishing());
		assertFalse(MIXView.showing);
		until(() -> count("duration open ") == 1);
	}

	@Test
	public void aCachedBodyLongerThanOneReadComesBackIntact() throws Exception {
		init();
		AdData ad = new AdData("open");
		ad.adId = "1003";
		ad.updateTime = 1;
		StringBuilder body = new StringBuilder();
		while (body.length() < 5500) body.append("宝宝学英语，儿童拼图。");
		ad.body = body.toString();
		AdCache.storeAd(ad);
		assertEquals(ad.body, AdCache.loadStoredBody(ad));
	}

	@Test
	public void adThatWasNotPreloadedIsFetchedDirectly() throws Exception {
		MIXViewActivity screen = show(init(), host, "exit");
		assertTrue(page(screen).contains("儿童拼图"));
		assertTrue(page(screen).contains("data:image/svg+xml"));
	}

	@Test
	public void limitReachedFailsTheShowReportsItAndLeavesNoAd() throws Exception {
		MIXView mix = init();
		MIXViewActivity screen = show(mix, host, "open");
		follow(screen, "mix://impression?");
		follow(screen, "mix://close");
		until(() -> calls.contains("shown open"));

		mix.showAd("open");
		until(() -> calls.contains("failed open") && calls.contains("no ad open") && count("fail open") == 1);
		assertFalse(MIXView.showing);
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void apkLinkDownloadsAndTheDialogInstallsIt() throws Exception {
		MIXViewActivity screen = show(init(), host, "open");
		String apk = link(screen, "http://" + MixAdServer.HOST + "/apk/");
		shadowOf(screen.webView).getDownloadListener().onDownloadStart(apk, "", "attachment",
				"application/vnd.android.package-archive", 0);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		File file = new File(Environment.getExternalStorageDirectory(), "GuoHeMIX/download/baby_english.apk");
		assertTrue(file.length() > 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}
}
