package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.DianJinPlatform.Oriention;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.OfferPagerAdapter;
import com.nd.dianjin.ui.widget.xlist.XListView;
import com.norvatia.SandboxRunner;

import standin.OfferServer;
import standin.StandIn;

/** The offer wall's screens against the stand-in offer server. */
@RunWith(SandboxRunner.class)
public class DianJinWallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandIn standIn;

	@Before
	public void setUp() throws IOException {
		standIn = OfferServer.start();
		for (int i = 0; i < 3; i++) {
			AppListManager.getAppList(i).clear();
			AppListManager.setLimit(i, -1);
		}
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
		assertTrue(text(list).contains("上次刷新"));
	}

	private OfferAppActivity openWall() {
		DianJinPlatform.showOfferWall(app, Oriention.LANDSCAPE, OfferWallStyle.BROWN);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(OfferAppActivity.class, intent).setup().get();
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
		if (view instanceof ViewGroup && !(view instanceof ListView && false))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
		return all.toString();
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
