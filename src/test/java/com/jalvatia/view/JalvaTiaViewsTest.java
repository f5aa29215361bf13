package com.jalvatia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.jalvatia.JalvaTia;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.monitor.DownloadDatabase;
import com.jalvatia.request.EventAdRequest;
import com.jalvatia.request.FixedAdRequest;
import com.jalvatia.request.FullScreenAdRequest;
import com.norvatia.SandboxRunner;

import standin.JalvaTiaAdServer;
import standin.StandIn;

@RunWith(SandboxRunner.class)
public class JalvaTiaViewsTest {
	private Activity activity;
	private StandIn standIn;
	private JalvaTiaAdServer server;
	private final JalvaTia jalvaTia = JalvaTia.getInstance();
	private final Calls calls = new Calls();

	/** The listener calls in order. */
	static class Calls extends ArrayList<String> implements AdListener {
		public void onReceiveAd() { add("receive"); }
		public void onFailedToReceiveAd(PBException e) { add("fail " + e.getErrorCode()); }
		public void onPresentScreen() { add("present"); }
		public void onDismissScreen() { add("dismiss"); }
	}

	@Before
	public void setUp() throws Exception {
		standIn = StandIn.start();
		server = new JalvaTiaAdServer(standIn);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// what the window manager tells a shown app window (the sandbox's leaves it hidden to its views)
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
				"dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		jalvaTia.init(activity, JalvaTiaAdServer.APP_ID, "admob-unit", "1.0");
		// the last ad is reused for 15 s of the real clock, which the looper's clock does not move
		FixedAdView.lastAd = null;
		EventAdView.lastAd = null;
	}

	@After
	public void tearDown() {
		jalvaTia.release();
		standIn.stop();
	}

	/** Runs the main looper, frames included, until the condition holds (requests run on the SDK's threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** What the web engine does when a page has loaded. */
	private static void finishPage(WebView webView) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The link that the download monitor was last handed, and the ad type it recorded for the link's file. */
	private String handedToMonitor(String file) {
		Intent download = null; // the last service started (binding to it counts as one)
		for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
			download = next;
		}
		Cursor adType = DownloadDatabase.getInstance(activity).query(DownloadDatabase.ADTYPE_TABLE_NAME,
				new String[] { DownloadDatabase.CONFIG_FIELD_ADTYPE }, DownloadDatabase.CONFIG_FIELD_FILENAME + "=?",
				new String[] { file }, null, null, null);
		assertTrue(adType.moveToFirst());
		try {
			return download.getStringExtra("url") + " as ad type " + adType.getInt(0);
		} finally {
			adType.close();
		}
	}

	private static String page(WebView webView) {
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void fullAdShowsTheServersPageAndHandsApkLinksToTheMonitor() throws Exception {
		final FullScreenAdView view = jalvaTia.showFullAd(1, activity, calls);
		assertNotNull(view.getParent());
		waitFor(() -> calls.contains("present"));
		assertEquals(Arrays.asList("receive", "present"), calls);
		assertTrue(page(view.webView).contains("Games for you 1"));
		assertEquals(View.VISIBLE, view.getVisibility());

		String apk = server.apkUrl("star-racer.apk");
		shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, apk);
		assertEquals(apk + " as ad type 2", handedToMonitor("star-racer.apk"));
		assertEquals("dismiss", calls.get(2));
		jalvaTia.closeFullAd(activity, view);
		assertNull(view.getParent());
	}

	@Test
	public void fullAdStaysOnScreenWhenTheDeviceTurns() throws Exception {
		final FullScreenAdView view = jalvaTia.showFullAd(1, activity, calls);
		waitFor(() -> calls.contains("present"));
		RuntimeEnvironment.setQualifiers("+land");
		view.dispatchConfigurationChanged(activity.getResources().getConfiguration());
		assertTrue(page(view.webView).contains("Games for you 1"));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(Arrays.asList("receive", "present"), calls);
	}

	@Test
	public void fullAdClosedWithBackLoadsAgain() throws Exception {
		final FullScreenAdView view = jalvaTia.showFullAd(1, activity, calls);
		waitFor(() -> calls.contains("present"));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, view.getVisibility());
		view.loadAd(new FullScreenAdRequest(1));
		waitFor(() -> view.getVisibility() == View.VISIBLE);
		assertTrue(page(view.webView).contains("Games for you 1"));
	}

	@Test
	public void fullAdOutsideAnActivityTakesThePagesProgress() throws Exception {
		final FullScreenAdView view = new FullScreenAdView(activity.getApplicationContext());
		view.loadAd(new FullScreenAdRequest(1));
		waitFor(() -> view.webView != null && view.getVisibility() == View.VISIBLE);
		shadowOf(view.webView).getWebChromeClient().onProgressChanged(view.webView, 50);
	}

	@Test
	public void fullAdLinkThatNoAppOpensLeavesTheAd() throws Exception {
		final FullScreenAdView view = jalvaTia.showFullAd(1, activity, calls);
		waitFor(() -> calls.contains("present"));
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, "nosuchapp://game"));
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void recommendedWallShowsTheServersPageUntilClosed() throws Exception {
		final RecommendedView view = jalvaTia.showRecommendedAd(activity, calls);
		assertNotNull(view.getParent());
		waitFor(() -> calls.contains("present"));
		assertTrue(page(view.webView).contains("Recommended"));
		finishPage(view.webView);
		assertEquals(Arrays.asList("present", "receive"), calls);
		jalvaTia.closeRecommendedAd(activity, view);
		assertNull(view.getParent());
	}

	@Test
	public void recommendedButtonShowsTheBadgeAndOpensTheWall() throws Exception {
		final RecommendedButton button = new RecommendedButton(activity);
		button.setAdListener(calls);
		activity.setContentView(button);
		waitFor(() -> button.newBadgeCount == 3);
		button.performClick();
		assertFalse("until the wall is gone", button.isEnabled());
		assertEquals(0, button.newBadgeCount);
		waitFor(() -> calls.contains("present"));
		button.destroy();
		assertEquals(Arrays.asList("present", "dismiss"), calls);
		assertTrue(button.isEnabled());
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp-normal-land-mdpi") // a phone (type 0 is 320x50) wide enough for 728x90
	public void bannerShowsItsSizeAndAsksAgainAfterItsInterval() throws Exception {
		final FixedAdView banner = new FixedAdView(activity);
		banner.setAdListener(calls);
		activity.setContentView(banner);
		banner.loadAd(new FixedAdRequest(activity, 1));
		waitFor(() -> banner.primaryWebView != null);
		String html = shadowOf(banner.primaryWebView).getLastLoadData().data;
		assertTrue(html, html.contains("Puzzle Garden 728x90"));
		assertEquals(728, banner.primaryWebView.getLayoutParams().width);
		assertEquals(90, banner.primaryWebView.getLayoutParams().height);
		finishPage(banner.primaryWebView);
		assertEquals(banner.primaryWebView, banner.getChildAt(0));
		assertEquals(Arrays.asList("receive", "present"), calls);

		FixedAdView.lastAd = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		waitFor(() -> banner.secondaryWebView != null);
		html = shadowOf(banner.secondaryWebView).getLastLoadData().data;
		assertTrue("the refresh keeps the type: " + html, html.contains("Puzzle Garden 728x90"));
		finishPage(banner.secondaryWebView);
		assertEquals("the two web views take turns", banner.secondaryWebView, banner.getChildAt(0));
		assertEquals(1, banner.getChildCount());

		// no refresh while the screen is off; when the user is back, the rest of the interval
		FixedAdView.lastAd = null;
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, banner.webViewState);
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		waitFor(() -> banner.webViewState == 1);
	}

	@Test
	public void aBannerThatReusesTheLastAdStillRefreshes() throws Exception {
		final FixedAdView first = new FixedAdView(activity);
		first.loadAd(new FixedAdRequest(activity));
		waitFor(() -> first.primaryWebView != null);
		final FixedAdView second = new FixedAdView(activity);
		second.loadAd(new FixedAdRequest(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the ad of 15 s ago", second.primaryWebView);
		FixedAdView.lastAd = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		waitFor(() -> second.secondaryWebView != null);
	}

	@Test
	public void unreachableServerFailsTheFullAdAndTheBannerRetries() throws Exception {
		standIn.stop();
		FullScreenAdView full = jalvaTia.showFullAd(1, activity, calls);
		waitFor(() -> calls.size() == 2);
		assertEquals(Arrays.asList("dismiss", "fail -500"), calls);
		assertEquals(View.GONE, full.getVisibility());

		final Calls bannerCalls = new Calls();
		FixedAdView banner = new FixedAdView(activity);
		banner.setAdListener(bannerCalls);
		banner.loadAd(new FixedAdRequest(activity));
		waitFor(() -> bannerCalls.size() == 1);
		assertEquals("fail -500", bannerCalls.get(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		waitFor(() -> bannerCalls.size() == 2);
	}

	@Test
	public void otherSdksAnswersShowTheAdMobBanner() throws Exception {
		jalvaTia.setAppID(JalvaTiaAdServer.OTHER_SDKS_APP_ID);
		final FixedAdView banner = new FixedAdView(activity);
		banner.setAdListener(calls);
		banner.loadAd(new FixedAdRequest(activity));
		waitFor(() -> calls.contains("receive"));
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(Arrays.asList("present", "receive"), calls);

		final EventAdView event = new EventAdView(activity);
		final Calls eventCalls = new Calls();
		event.setAdListener(eventCalls);
		event.loadAd(new EventAdRequest(activity, "levelup"));
		waitFor(() -> eventCalls.contains("present"));
		assertTrue(event.getChildAt(0) instanceof AdView);
		assertEquals(Arrays.asList("receive", "present"), eventCalls);
	}

	@Test
	public void eventAdPostsItsEventShowsTheAnswerAndGoesAfterItsInterval() throws Exception {
		final EventAdView view = new EventAdView(activity);
		view.setAdListener(calls);
		view.setDisplayInterval(20);
		activity.setContentView(view);
		view.loadAd(new EventAdRequest(activity, "levelup"));
		waitFor(() -> view.webView != null);
		assertTrue(server.events.get(0).contains("\"n\":\"levelup\""));
		assertTrue(page(view.webView).contains("Star Racer"));
		assertEquals(Arrays.asList("receive", "present"), calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(Arrays.asList("receive", "present", "dismiss"), calls);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals("the web view goes with the ad", 0, view.getChildCount());

		// destroy tells of the dismissal once
		final EventAdView again = new EventAdView(activity);
		final Calls againCalls = new Calls();
		again.setAdListener(againCalls);
		again.loadAd(new EventAdRequest(activity, "levelup"));
		waitFor(() -> again.webView != null);
		again.destroy();
		assertEquals(Arrays.asList("receive", "present", "dismiss"), againCalls);
	}

	@Test
	public void innerAdShowsOnceADayFiveTimesInAll() {
		InnerAdView ad = jalvaTia.showInnerAd(activity);
		assertNotNull(ad.getParent());
		assertEquals("its image was read", View.VISIBLE, ad.getVisibility());
		assertNull(jalvaTia.showInnerAd(activity));
		ad.clickListener.onClick(ad);
		assertEquals(InnerAdClickListener.MARKET_APK_URL + " as ad type 0",
				handedToMonitor("com.anzhuoshangdian.market.apk"));
		assertEquals(View.GONE, ad.getVisibility());
		SharedPreferences prefs = activity.getSharedPreferences("jalvatia", Context.MODE_PRIVATE);
		prefs.edit().putString("time", "2000-01-01").commit();
		assertNotNull("another day", jalvaTia.showInnerAd(activity));
		prefs.edit().putString("time", "2000-01-01").putInt("count", 5).commit();
		assertNull("five in all", jalvaTia.showInnerAd(activity));

		prefs.edit().putInt("count", 0).commit();
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.applicationInfo = new ApplicationInfo();
		market.activityInfo.applicationInfo.packageName = "com.anzhuoshangdian.market";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), market);
		assertNull("not with the market app", jalvaTia.showInnerAd(activity));
	}
}
