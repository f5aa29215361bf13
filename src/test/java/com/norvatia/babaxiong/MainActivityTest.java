package com.norvatia.babaxiong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.AppListResponse;
import com.nd.dianjin.other.AppListService;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.webservice.WebServiceListener;
import com.norvatia.SandboxRunner;
import com.norvatia.bbxbase.BBXAllStoryView;
import com.norvatia.bbxbase.BBXConf;
import com.norvatia.bbxbase.BBXData;
import com.norvatia.bbxbase.BBXMyStoryView;
import com.norvatia.bbxbase.BBXSetting;
import com.norvatia.bbxbase.BBXVideo;
import com.norvatia.bbxbase.VideoPlayType;
import com.norvatia.common.RDDownloadingView;
import com.norvatia.common.RDUIScrollView;
import com.norvatia.common.RDUIVideoView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.umeng.analytics.MobclickAgent;

import standin.OfferServer;
import standin.StandIn;
import standin.StoryStoreServer;

/** What the app does, driven from MainActivity as a user would. */
@RunWith(SandboxRunner.class)
public class MainActivityTest {
	private static final String STORY = "http://" + StoryStoreServer.HOST + "/stories/gushi_xiaoyang.zip";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private File downloaded;

	@Before
	public void start() throws IOException {
		downloaded = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(""), "erge_zdownload.mp4");
		Files.write(downloaded.toPath(), new byte[] { 1, 2, 3 });
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	private MainContentView main() {
		return MainContentView.sharedMainContentView;
	}

	private BBXMyStoryView myStories() {
		return field(main(), "storyView");
	}

	private RDUIScrollView tab(String type) {
		return field(myStories(), type + "ScrollView");
	}

	private String videoId(int index, String type) {
		return ((BBXVideo) field(tab(type).getItems().get(index), "video")).videoId();
	}

	private VideoContentView videoScreen() {
		return field(activity, "videolayout");
	}

	private ShadowVideoView player() {
		return shadowOf((RDUIVideoView) field(videoScreen(), "videoview"));
	}

	private View shown() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void play(String type, int index) {
		tab(type).getItems().get(index).performClick();
	}

	private void click(Object owner, String name) {
		((View) field(owner, name)).performClick();
	}

	private void setOnline(String key, String value) {
		activity.getSharedPreferences(MobclickAgent.PREFS, 0).edit().putString(key, value).commit();
	}

	@Test
	public void myStoriesListInlineAndDownloadedVideosInTheTabOfTheirType() {
		assertEquals(2, tab("erge").getItems().size());
		assertEquals("erge_xiaoxingxing", videoId(0, "erge"));
		assertEquals("erge_zdownload", videoId(1, "erge"));
		assertEquals(1, tab("gushi").getItems().size());
		assertEquals(0, tab("guoxue").getItems().size());
		BBXVideo song = field(tab("erge").getItems().get(1), "video");
		assertEquals(downloaded.getPath(), song.videoUrl);
		assertEquals(2, BBXData.sharedData().videosOfVideo(song).size());
		assertSame(song, BBXData.sharedData().videosOfVideo(song).get(1));

		myStories().getChildAt(5).performClick(); // the stories tab
		assertEquals(View.VISIBLE, tab("gushi").getVisibility());
		assertEquals(View.INVISIBLE, tab("erge").getVisibility());
	}

	@Test
	public void mainScreenButtonsShowMyStoriesAllStoriesAndTheNoAdSetting() {
		BBXSetting.installSoftware(activity);
		click(main(), "allstoryBtn");
		assertEquals(View.VISIBLE, ((View) field(main(), "allstoryView")).getVisibility());
		assertEquals(View.INVISIBLE, myStories().getVisibility());
		click(main(), "settingBtn");
		View setting = field(main(), "settingView");
		assertEquals(View.VISIBLE, setting.getVisibility());
		assertEquals(View.INVISIBLE, ((View) field(main(), "allstoryView")).getVisibility());
		assertTrue(((TextView) field(setting, "textview")).getText().toString().contains("已完成 1 个/还需 2 个"));
		click(main(), "mystoryBtn");
		assertEquals(View.VISIBLE, myStories().getVisibility());
		assertEquals(View.INVISIBLE, setting.getVisibility());
	}

	@Test
	public void adsGoOffOnceTheNeededNumberOfAppsIsInstalled() {
		assertEquals(3, BBXSetting.needSoftwareCount(activity));
		setOnline("noad_software_count", "2");
		BBXSetting.installSoftware(activity);
		BBXSetting.update(activity);
		assertTrue(BBXConf.usead(activity));
		BBXSetting.installSoftware(activity);
		BBXSetting.update(activity);
		assertFalse(BBXConf.usead(activity));
		setOnline("bbx_close_setting_noad", "true");
		assertTrue(BBXConf.usead(activity));
	}

	@Test
	public void tappingAVideoPlaysItAndAnInlineOneIsCopiedOutOnce() throws IOException {
		play("erge", 0);
		assertSame(videoScreen(), shown());
		File copy = new File(activity.getExternalFilesDir(""), "inline/erge_xiaoxingxing.mp4");
		InputStream asset = activity.getAssets().open("erge_xiaoxingxing.mp4");
		byte[] bytes = new byte[(int) copy.length()];
		assertEquals(bytes.length, asset.read(bytes));
		assertEquals(-1, asset.read());
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
		assertEquals(copy.getPath(), player().getVideoURIString());
		assertEquals(ShadowVideoView.START, player().getCurrentVideoState());

		Files.write(copy.toPath(), new byte[] { 9 });
		click(videoScreen(), "returnBtn");
		play("erge", 0);
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void aTapOnTheVideoScreenHidesAndShowsTheControls() {
		play("gushi", 0);
		View back = field(videoScreen(), "returnBtn");
		videoScreen().performClick();
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(View.INVISIBLE, ((View) field(videoScreen(), "nextBtn")).getVisibility());
		videoScreen().performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	@Test
	public void nextFollowsThePlayModeThatItsButtonCyclesAndKeeps() {
		play("erge", 0);
		click(videoScreen(), "nextBtn");
		assertEquals(downloaded.getPath(), player().getVideoURIString());
		click(videoScreen(), "videoplaytypeBtn");
		assertEquals(VideoPlayType.VideoPlayTypeLoop, BBXConf.getPlaytype());
		player().getOnCompletionListener().onCompletion(null);
		assertEquals(downloaded.getPath(), player().getVideoURIString());
		click(videoScreen(), "videoplaytypeBtn");
		assertEquals(VideoPlayType.VideoPlayTypeRandomType, BBXConf.getPlaytype());
		click(videoScreen(), "videoplaytypeBtn");
		assertEquals(VideoPlayType.VideoPlayTypeContinue, BBXConf.getPlaytype());
		click(videoScreen(), "nextBtn");
		assertTrue(player().getVideoURIString().endsWith("inline/erge_xiaoxingxing.mp4"));

		click(videoScreen(), "videoplaytypeBtn");
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertEquals(VideoPlayType.VideoPlayTypeLoop, BBXConf.getPlaytype());
	}

	@Test
	public void returnGoesBackToTheMainScreen() {
		play("gushi", 0);
		click(videoScreen(), "returnBtn");
		assertSame(main(), shown());
	}

	@Test
	public void theTrashCanMarksVideosAndATapAsksThenDeletes() {
		myStories().getChildAt(2).performClick(); // the trash can
		View mark = field(tab("erge").getItems().get(1), "deleteView");
		assertEquals(View.VISIBLE, mark.getVisibility());
		play("erge", 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tab("erge").getItems().size());
		assertEquals("erge_xiaoxingxing", videoId(0, "erge"));
		assertFalse(downloaded.exists());
	}

	@Test
	public void theEmptyTipGoesToAllStories() {
		((View) field(tab("guoxue"), "nulltipview")).performClick();
		assertEquals(View.VISIBLE, ((View) field(main(), "allstoryView")).getVisibility());
	}

	@Test
	public void theOfferWallOpensFromItsButtonAndFromTheNoAdSetting() {
		myStories().getChildAt(3).performClick(); // the offer-wall button
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertTrue(wall.getComponent().getClassName().endsWith(".OfferAppActivity"));
		click(main(), "settingBtn");
		((ViewGroup) field(main(), "settingView")).getChildAt(2).performClick(); // the install button
		assertEquals(wall.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void theAdStripShowsOnTheVideoScreenOnlyWhileAdsAreOn() {
		View ad = field(videoScreen(), "adsMogoLayoutCode");
		play("gushi", 0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		click(videoScreen(), "returnBtn");
		activity.getSharedPreferences("USER", 0).edit().putBoolean("bbx_setting_noad", true).commit();
		play("gushi", 0);
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void pauseAndResumeKeepTheVideosPosition() {
		play("gushi", 0);
		RDUIVideoView video = field(videoScreen(), "videoview");
		video.seekTo(1500);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, player().getCurrentVideoState());
		video.seekTo(0); // the player lost its place while paused
		controller.resume();
		assertEquals(1500, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
	}

	@Test
	public void backOnceWarnsAndTwiceLeavesToTheHomeScreen() {
		activity.onBackPressed();
		assertEquals("再按一次退出爱宝趣", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void appsActivatedFromTheOfferWallCountTowardTheNoAdSettingUntilAdsGoOff() throws Exception {
		StandIn standIn = StandIn.start().host(OfferServer.HOST, new OfferServer());
		// the service that initialising the wall starts, run as the system would
		ServiceController<PackageChangedService> service = Robolectric.buildService(PackageChangedService.class).create();
		try {
			myStories().getChildAt(3).performClick(); // initialises and opens the wall
			final List<AppBean> software = AppListManager.getAppList(DianJinPlatform.REQUEST_SOFTWARE);
			software.clear();
			AppListService.getAppList(0, 10, DianJinPlatform.REQUEST_SOFTWARE, new WebServiceListener<AppListResponse>() {
				public void onResponse(int code, AppListResponse response) {
				}
			});
			waitUntil(() -> software.size() == 10);
			for (int i = 0; i < 3; i++) {
				assertTrue(BBXConf.usead(activity));
				installFromTheWall(software.get(i));
				final int count = i + 1;
				waitUntil(() -> BBXSetting.installSoftwareCount(activity) == count);
			}
			assertFalse(BBXConf.usead(activity));
		} finally {
			service.destroy();
			standIn.stop();
		}
	}

	/** The wall's install button on a downloaded app, then the system installing it. */
	private void installFromTheWall(AppBean app) {
		app.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		DownloadStore.getInstance().addDownloadBean(app);
		DownloadStore.getInstance().addInstallableAppId(app.getId());
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = app.getPackageName();
		shadowOf(activity.getPackageManager()).installPackage(info);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = app.getPackageName();
		main.activityInfo.name = app.getPackageName() + ".Main";
		main.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), main);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
	}

	// the story store

	private BBXAllStoryView store() {
		click(main(), "allstoryBtn");
		return field(main(), "allstoryView");
	}

	/** Hands a link over as the store's web view does when it is tapped. */
	private RDDownloadingView follow(BBXAllStoryView store, String link) {
		WebView web = field(store, "webview");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		RDDownloadingView progress = field(store, "downloadingView");
		assertEquals(View.VISIBLE, progress.getVisibility());
		return progress;
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static void idleUntilHidden(final View view) throws Exception {
		waitUntil(() -> view.getVisibility() == View.INVISIBLE);
	}

	private void assertNothingAdded() {
		assertEquals(1, tab("gushi").getItems().size());
		assertEquals(3, BBXData.sharedData().videos.size());
		assertFalse(new File(activity.getExternalFilesDir(""), "gushi_xiaoyang.mp4").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the thumbnail from its file as the device does
	public void aStoryFromTheStoreIsDownloadedUnzippedAndShownFirstAsNew() throws Exception {
		StandIn standIn = StandIn.start().host(StoryStoreServer.HOST, new StoryStoreServer());
		try {
			BBXAllStoryView store = store();
			WebView web = field(store, "webview");
			String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
			Matcher link = Pattern.compile("href=\"([^\"]*/gushi_[^\"]*)\"").matcher(page);
			assertTrue(link.find());
			RDDownloadingView progress = follow(store, link.group(1));
			idleUntilHidden(progress);
			assertEquals(100, ((ProgressBar) field(progress, "progressbar")).getProgress());
			File folder = activity.getExternalFilesDir("");
			assertTrue(new File(folder, "gushi_xiaoyang.mp4").length() > 0);
			assertTrue(new File(folder, "gushi_xiaoyang.png").length() > 0);
			assertEquals(2, tab("gushi").getItems().size());
			assertEquals("gushi_xiaoyang", videoId(0, "gushi"));
			assertEquals(View.VISIBLE, ((View) field(tab("gushi").getItems().get(0), "newView")).getVisibility());
			ImageView thumbnail = field(tab("gushi").getItems().get(0), "picView");
			assertNotNull("the thumbnail from its file", ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void aCancelledDownloadAddsNothing() throws Exception {
		final CountDownLatch gate = new CountDownLatch(1);
		final StoryStoreServer server = new StoryStoreServer();
		StandIn standIn = StandIn.start().host(StoryStoreServer.HOST, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				server.handle(exchange);
			}
		});
		try {
			RDDownloadingView progress = follow(store(), STORY);
			click(progress, "cancelbutton");
			gate.countDown();
			idleUntilHidden(progress);
			assertNothingAdded();
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void anUnreachableStoreShowsTheErrorToastAndAddsNothing() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			idleUntilHidden(follow(store(), STORY));
			assertEquals("网络出故障啦，请稍后重试。", ShadowToast.getTextOfLatestToast());
			assertNothingAdded();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
