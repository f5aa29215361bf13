package com.nd.dianjin;

import static com.nd.dianjin.AdBannerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ViewSwitcher;

import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.ImageMemoryCache;
import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.ui.widget.BannerView;
import com.norvatia.SandboxRunner;

import standin.OfferServer;
import standin.StandIn;

/** The offer banner and the shutdown of the offer-wall SDK, against the stand-in offer server. */
@RunWith(SandboxRunner.class)
@Config(shadows = DianJinExtraTest.SwitcherShadow.class)
public class DianJinExtraTest {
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
		standIn.stop();
	}

	/** Robolectric's ViewAnimator shadow keeps the shown child apart from ViewSwitcher.getNextView's: join them. */
	@Implements(ViewSwitcher.class)
	public static class SwitcherShadow extends ShadowViewAnimator {
		@RealObject
		private ViewSwitcher switcher;

		@Implementation
		protected View getNextView() {
			return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
		}
	}

	private static AppBean shown(OfferBanner banner) {
		return ((BannerView) banner.mBannersSwitcher.getCurrentView()).getAppBean();
	}

	@Test
	public void offerBannerShowsTheListedAppsOneAfterAnotherPageByPageAndStartsOver() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OfferBanner banner = new OfferBanner(activity);
		activity.setContentView(banner);
		// Robolectric leaves the activity's window GONE: show it as a device does
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		List<AppBean> all = AppListManager.getAppList(DianJinPlatform.REQUEST_ALLAPP);
		// 16 apps come in pages of 10; after the last one the banner starts over at the first
		for (int i = 0; i <= 16; i++) {
			final int index = i % 16;
			waitFor(() -> all.size() > index && shown(banner) == all.get(index));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.mRefreshInterval));
		}
		assertEquals(16, all.size());
	}

	@Test
	public void destroyStopsThePackageServiceAndClearsTheImageCache() {
		assertEquals(PackageChangedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ImageMemoryCache.getInstance().putBitmap("icon", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		DianJinPlatform.destroy();
		assertEquals(PackageChangedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(ImageMemoryCache.getInstance().getBitmap("icon"));
	}
}
