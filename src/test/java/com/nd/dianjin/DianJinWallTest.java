package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.DianJinPlatform.Oriention;
import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.DownloadManageActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.FloatViewManager;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.ImageMemoryCache;
import com.nd.dianjin.other.OfferPagerAdapter;
import com.nd.dianjin.ui.widget.DownloadBar;
import com.nd.dianjin.ui.widget.xlist.XListView;
import com.norvatia.SandboxRunner;

import standin.OfferServer;
import standin.StandIn;

/** The offer wall's screens against the stand-in offer server. */
@RunWith(SandboxRunner.class)
public class DianJinWallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final OfferServer server = new OfferServer();
	private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	/** While set, an answer for a path ending in {@link #stalled} stops half-way until it opens. */
	private volatile CountDownLatch stall;
	private volatile String stalled = ".apk";
	private StandIn standIn;

	@Before
	public void setUp() throws IOException {
		standIn = StandIn.start().host(OfferServer.HOST, exchange -> {
			final CountDownLatch latch = stall;
			if (latch != null && exchange.getRequestURI().getPath().endsWith(stalled))
				exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len / 2);
						out.flush();
						try {
							latch.await(10, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
						out.write(b, off + len / 2, len - len / 2);
					}
				});
			server.handle(exchange);
		});
		for (int i = 0; i < 3; i++) {
			AppListManager.getAppList(i).clear();
			AppListManager.setLimit(i, -1);
		}
		DownloadStore store = DownloadStore.getInstance();
		for (AppBean bean : store.getDownloadingList()) store.removeDownloadBean(bean);
		for (AppBean bean : store.getDownloadedList()) store.removeDownloadBean(bean);
		store.clearDownloadingAppList();
		store.clearInstallableAppList();
		FloatViewManager.getInstance(app).destroy(); // a singleton another test class may have left with its application
		DianJinPlatform.initialize(app, 8, "secret");
	}

	@After
	public void tearDown() {
		DianJinPlatform.destroy();
		standIn.stop();
	}

	@Test
	public void theWallShowsTwoTabsLoadsRefreshesAndLoadsMore() {
		OfferAppActivity wall = openWall();
		ViewPager pager = find(wall.getWindow().getDecorView(), ViewPager.class);
		OfferPagerAdapter tabs = (OfferPagerAdapter) pager.getAdapter();
		assertEquals(2, tabs.getCount());
		assertEquals("必备应用", tabs.getTitles().get(0));
		assertEquals("精品游戏", tabs.getTitles().get(1));
		final XListView list = OfferAppActivity.accessEssentialPage(wall).getListView();
		waitFor(() -> rows(list) == 10);
		String row = text(list.getAdapter().getView(2, null, list));
		assertTrue(row, row.contains("天气\n") && row.contains("版本2.0.1|") && row.contains("天气，版本2.0.1") && row.contains("下载"));

		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows(list) == 12);

		drag(list, 10, 400);
		waitFor(() -> rows(list) == 10);

		// three downloads hold on: the games tab's list still loads
		stall = new CountDownLatch(1);
		for (String name : new String[] { "天气", "闹钟", "词典" }) tap(list, name);
		waitFor(() -> label(list, "天气").endsWith("%") && label(list, "闹钟").endsWith("%") && label(list, "词典").endsWith("%"));
		XListView games = OfferAppActivity.accessFeaturedPage(wall).getListView();
		assertEquals(0, rows(games));
		pager.setCurrentItem(1);
		waitFor(() -> rows(games) == 4);
		assertTrue("not after a download", label(list, "天气").endsWith("%") && label(list, "词典").endsWith("%"));
		stall.countDown();
		waitFor(() -> label(list, "天气").equals("安装") && label(list, "闹钟").equals("安装") && label(list, "词典").equals("安装"));
	}

	@Test
	public void aFailedFirstLoadShowsTheErrorViewAndItsTapRetries() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		OfferAppActivity wall = openWall();
		View page = OfferAppActivity.accessEssentialPage(wall).getView();
		waitFor(() -> find(page, "加载失败，点击重试").isShown());
		assertEquals("网络可能有问题,请检查网络", ShadowToast.getTextOfLatestToast());

		System.setProperty("http.proxyPort", port);
		find(page, "加载失败，点击重试").performClick();
		waitFor(() -> rows(OfferAppActivity.accessEssentialPage(wall).getListView()) == 10);
		assertFalse(find(page, "加载失败，点击重试").isShown());
	}

	@Test
	public void anIconIsSetOnlyWhileItsViewStillShowsItsAddress() {
		String first = "http://offers.example/dianjin/icon/com.example.notes.png";
		String second = "http://offers.example/dianjin/icon/com.example.weather.png";
		ImageView icon = new ImageView(app);
		ImageLoader loader = ImageLoader.getLoader(app, "dianjin_default_img.png");
		stalled = "notes.png";
		stall = new CountDownLatch(1);
		loader.display(first, icon);
		loader.display(second, icon);
		waitFor(() -> ImageMemoryCache.getInstance().getBitmap(second) != null);
		stall.countDown();
		waitFor(() -> ImageMemoryCache.getInstance().getBitmap(first) != null);
		assertSame(ImageMemoryCache.getInstance().getBitmap(second), ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void aRowButtonFollowsItsDownload() {
		installed("com.example.calc", "3.1");
		OfferAppActivity wall = openWall();
		XListView list = OfferAppActivity.accessEssentialPage(wall).getListView();
		waitFor(() -> rows(list) == 10);
		assertEquals("已安装", label(list, "计算器"));
		assertEquals("下载", label(list, "天气"));

		stall = new CountDownLatch(1);
		tap(list, "天气");
		waitFor(() -> label(list, "天气").matches("[1-9][0-9]?%"));
		tap(list, "天气");
		waitFor(() -> label(list, "天气").equals("继续"));
		stall.countDown();
		stall = null;
		tap(list, "天气");
		waitFor(() -> label(list, "天气").equals("安装"));
	}

	@Test
	public void aRowOpensItsDetail() {
		OfferAppActivity wall = openWall();
		XListView list = OfferAppActivity.accessEssentialPage(wall).getListView();
		waitFor(() -> rows(list) == 10);
		row(list, "相册").findViewById(10102).performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		String shown = text(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("相册\n") && shown.contains("版本1.0.3|") && shown.contains("立即下载"));
	}

	@Test
	public void theDownloadManagerListsRunningAndFinishedDownloads() {
		OfferAppActivity wall = openWall();
		XListView list = OfferAppActivity.accessEssentialPage(wall).getListView();
		waitFor(() -> rows(list) == 10);
		tap(list, "闹钟");
		waitFor(() -> label(list, "闹钟").equals("安装"));
		stall = new CountDownLatch(1);
		tap(list, "词典");
		waitFor(() -> label(list, "词典").endsWith("%"));

		find(wall.getWindow().getDecorView(), "下载管理").performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(DownloadManageActivity.class.getName()))
			intent = shadowOf(wall).getNextStartedActivity();
		Activity manager = Robolectric.buildActivity(DownloadManageActivity.class, intent).setup().get();
		waitFor(() -> true);
		String shown = text(manager.getWindow().getDecorView());
		stall.countDown();
		assertTrue(shown, shown.contains("正在下载（1）\n词典\n下载中") && shown.contains("暂停\n删除"));
		assertTrue(shown, shown.contains("已下载（1）\n闹钟\n") && shown.contains("安装\n删除"));
		waitFor(() -> label(list, "词典").equals("安装"));

		// 删除 on a finished download takes its row and its file; the wall offers it again
		File apk = new File(AppConfig.getInstance().getDownloadPath(app), "com.example.alarm.apk");
		assertTrue(apk.isFile());
		((View) find(manager.getWindow().getDecorView(), "闹钟").getParent().getParent()).findViewById(1).performClick();
		runServices();
		waitFor(() -> label(list, "闹钟").equals("下载"));
		assertFalse(apk.exists());
		shown = text(manager.getWindow().getDecorView());
		assertTrue(shown, shown.contains("已下载（1）\n词典\n") && !shown.contains("闹钟"));
	}

	@Test
	public void aDownloadBarFillsByItsOwnMax() {
		DownloadBar bar = new DownloadBar(app, DownloadBar.ColorStyle.BLUE);
		bar.setMax(200);
		bar.setProgress(100);
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(200, bar.getProgressBar().getChildAt(1).getLayoutParams().width);
	}

	@Test
	public void theFloatViewOpensTheWall() {
		DianJinPlatform.showDianJinFloatView(app);
		List<View> windows = windows();
		assertEquals(1, windows.size());
		windows.get(0).performClick();
		assertEquals(OfferAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		DianJinPlatform.hideDianJinFloatView(app);
		assertTrue(windows().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScreenshotOfTheWallShowsTheRows() throws IOException {
		OfferAppActivity wall = openWall();
		View screen = wall.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		waitFor(() -> {
			screen.draw(new Canvas(shot));
			return count(shot, 0xff3366cc) > 100 && count(shot, 0xff339966) > 100; // the icons of the first and sixth rows
		});
		try (FileOutputStream out = new FileOutputStream("target/dianjin-wall.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the name, the summary's two lines and the reward line fit in the row
		TextView summary = (TextView) wall.findViewById(10010), reward = (TextView) wall.findViewById(10021);
		assertTrue(summary.getHeight() + " for two lines", summary.getHeight() >= 2 * summary.getLineHeight());
		assertTrue(reward.getHeight() + " for the reward", reward.getHeight() >= reward.getLineHeight());
		assertTrue(reward.getBottom() <= ((View) reward.getParent()).getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTitleBarButtonsShowTheirLabelAndStandOutFromTheBar() {
		for (OfferWallStyle style : OfferWallStyle.values()) {
			TextView manage = (TextView) find(openWall(style).getWindow().getDecorView(), "下载管理");
			assertTrue(style + ": label cut", manage.getHeight() - manage.getPaddingTop() - manage.getPaddingBottom() >= manage.getLineHeight());
			View bar = (View) manage.getParent(), back = ((ViewGroup) bar).getChildAt(0);
			int barColour = drawn(bar).getPixel(1, 1);
			for (View button : new View[] { back, manage }) {
				int normal = drawn(bar).getPixel(button.getLeft() + 2, button.getTop() + 2);
				button.setPressed(true);
				int pressed = drawn(bar).getPixel(button.getLeft() + 2, button.getTop() + 2);
				assertTrue(style + ": a button looks like the bar", normal != barColour && pressed != barColour);
				assertTrue(style + ": pressing shows no change", pressed != normal);
			}
		}
	}

	private static Bitmap drawn(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 2)
			for (int x = 0; x < bitmap.getWidth(); x += 2)
				if (bitmap.getPixel(x, y) == color) n++;
		return n;
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private OfferAppActivity openWall() {
		return openWall(OfferWallStyle.BROWN);
	}

	private OfferAppActivity openWall(OfferWallStyle style) {
		DianJinPlatform.showOfferWall(app, Oriention.LANDSCAPE, style);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(OfferAppActivity.class, intent).setup().get();
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).startsWith(name + "\n")) return list.getChildAt(i);
		throw new AssertionError(name + " not shown");
	}

	private static String label(ListView list, String name) {
		return ((TextView) row(list, name).findViewById(0x277e)).getText().toString();
	}

	/** Taps the row's button, then runs the services that it started, as the system would. */
	private void tap(ListView list, String name) {
		row(list, name).findViewById(0x277c).performClick();
		runServices();
	}

	/** Runs the services that the app started, as the system would. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String service = intent.getComponent().getClassName();
			try {
				if (!services.containsKey(service))
					services.put(service, Robolectric.buildService((Class<? extends Service>) Class.forName(service), intent).create());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			services.get(service).withIntent(intent).startCommand(0, 0);
		}
	}

	private void installed(String packageName, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 11, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** The texts of a view tree, joined. */
	private static String text(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	private static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
				if (condition.call()) return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}
}
