package com.nd.dianjin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.AppInstaller;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.AppListResponse;
import com.nd.dianjin.other.AppListService;
import com.nd.dianjin.other.FileUtils;
import com.nd.dianjin.webservice.WebServiceListener;
import com.norvatia.SandboxRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.OfferServer;
import standin.StandIn;

/** The offer-wall SDK's lists, downloads and activation against the stand-in offer server. */
@RunWith(SandboxRunner.class)
public class DianJinCoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final OfferServer server = new OfferServer();
	private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private CountDownLatch gate;
	private StandIn standIn;

	@Before
	public void setUp() throws IOException {
		standIn = StandIn.start().host(OfferServer.HOST, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().endsWith(".apk")) {
					ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
					if (gate != null) exchange.setStreams(null, new Gate(exchange.getResponseBody(), gate));
				}
				server.handle(exchange);
			}
		});
		for (int i = 0; i < 3; i++) {
			AppListManager.getAppList(i).clear();
			AppListManager.setLimit(i, -1);
		}
		DianJinPlatform.initialize(app, 8, "secret");
		pump();
	}

	@After
	public void tearDown() {
		DianJinPlatform.destroy();
		standIn.stop();
	}

	@Test
	public void listsComePageByPageWithInstallStates() {
		install("com.example.notes", "1.0");
		install("com.example.chess", "2.1");
		List<AppBean> software = AppListManager.getAppList(DianJinPlatform.REQUEST_SOFTWARE);
		assertEquals(0, load(0, 10, DianJinPlatform.REQUEST_SOFTWARE));
		assertEquals(10, software.size());
		assertTrue(AppListManager.canAddMore(DianJinPlatform.REQUEST_SOFTWARE));
		assertEquals(0, load(software.size(), 10, DianJinPlatform.REQUEST_SOFTWARE));
		assertEquals(12, software.size());
		assertEquals(12, AppListManager.getLimit(DianJinPlatform.REQUEST_SOFTWARE));
		assertFalse(AppListManager.canAddMore(DianJinPlatform.REQUEST_SOFTWARE));
		assertEquals(0, load(0, 10, DianJinPlatform.REQUEST_GAME));
		assertEquals(4, AppListManager.getAppList(DianJinPlatform.REQUEST_GAME).size());
		assertEquals(4, AppListManager.getLimit(DianJinPlatform.REQUEST_GAME));

		assertEquals(AppInstallState.APP_CAN_UPDATE, find(1, "com.example.notes").getAppInstallState());
		assertEquals(AppInstallState.APP_NOT_INSTALLED, find(1, "com.example.maps").getAppInstallState());
		assertEquals(AppInstallState.APP_INSTALLED, find(2, "com.example.chess").getAppInstallState());

		final int[] refreshed = { Integer.MIN_VALUE };
		AppListService.getAppList(10, DianJinPlatform.REQUEST_SOFTWARE, new WebServiceListener<AppListResponse>() {
			public void onResponse(int code, AppListResponse response) {
				refreshed[0] = code;
			}
		});
		waitFor(() -> refreshed[0] == 0);
		assertEquals(10, software.size());
	}

	@Test
	public void anUnreachableServerGivesTheErrorCode() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		assertEquals(DianJinPlatform.DIANJIN_ERROR, load(0, 10, DianJinPlatform.REQUEST_GAME));
		assertTrue(AppListManager.getAppList(DianJinPlatform.REQUEST_GAME).isEmpty());
		assertFalse(AppListManager.isRequesting(DianJinPlatform.REQUEST_GAME));
	}

	@Test
	public void aPausedDownloadResumesTheSameFile() throws Exception {
		load(0, 10, DianJinPlatform.REQUEST_SOFTWARE);
		final AppBean bean = find(1, "com.example.weather");
		final File file = FileUtils.getDownloadFile(app, bean.getDownloadUrl());
		final byte[] apk = server.file(bean.getDownloadUrl());
		gate = new CountDownLatch(1);

		AppInstaller.install(app, bean);
		pump();
		waitFor(() -> file.length() >= apk.length / 2);
		assertEquals(AppInstallState.APP_DOWNLOADING, bean.getAppInstallState());
		AppInstaller.pause(app, bean.getDownloadUrl());
		pump();
		waitFor(() -> bean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);
		gate.countDown();
		gate = null;
		long partial = file.length();
		assertTrue(partial < apk.length);

		AppInstaller.resume(app, bean);
		pump();
		waitFor(() -> bean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		assertEquals("bytes=" + partial + "-", ranges.get(1));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		boolean progress = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			progress |= sent.getAction().equals(AppConfig.getInstance().downloadAction) && sent.getIntExtra("type", -1) == 0;
		}
		assertTrue(progress);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getContentResolver().getType(installer.getData()), installer.getType());
		assertEquals(file.getName(), installer.getData().getLastPathSegment());
	}

	@Test
	public void anInstallFromTheWallIsActivatedOnce() {
		load(0, 10, DianJinPlatform.REQUEST_SOFTWARE);
		final AppBean bean = find(1, "com.example.alarm");
		AppInstaller.install(app, bean);
		pump();
		waitFor(() -> bean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		final List<Integer> states = new ArrayList<Integer>();
		DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
			public void onAppActivatedResponse(int state) {
				states.add(state);
			}
		});
		install(bean.getPackageName(), bean.getVersion());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + bean.getPackageName())));
		waitFor(() -> states.size() == 1);
		assertEquals(DianJinPlatform.APP_ACTIVATED_SUCESS, (int) states.get(0));
		assertFalse(FileUtils.getDownloadFile(app, bean.getDownloadUrl()).exists());

		// downloaded and installed from the wall once more
		bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		com.nd.dianjin.other.DownloadStore.getInstance().addDownloadBean(bean);
		com.nd.dianjin.other.DownloadStore.getInstance().addInstallableAppId(bean.getId());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + bean.getPackageName())));
		waitFor(() -> states.size() == 2);
		assertEquals(DianJinPlatform.APP_ACTIVATED_DUPLICATION, (int) states.get(1));
	}

	private int load(int start, int size, int category) {
		final int[] code = { Integer.MIN_VALUE };
		AppListService.getAppList(start, size, category, new WebServiceListener<AppListResponse>() {
			public void onResponse(int resultCode, AppListResponse response) {
				code[0] = resultCode;
			}
		});
		waitFor(() -> code[0] != Integer.MIN_VALUE);
		return code[0];
	}

	private static AppBean find(int category, String packageName) {
		for (AppBean bean : AppListManager.getAppList(category)) {
			if (bean.getPackageName().equals(packageName)) return bean;
		}
		throw new AssertionError(packageName + " not listed");
	}

	/** Installs a package with a launcher activity. */
	private void install(String packageName, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/** Runs the services that the SDK started, as the system would. */
	@SuppressWarnings("unchecked")
	private void pump() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<?> service = services.get(name);
			try {
				if (service == null) {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, service);
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	private static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/** Lets the first half of a response through, the rest once the latch opens. */
	private static final class Gate extends FilterOutputStream {
		private final CountDownLatch latch;

		Gate(OutputStream out, CountDownLatch latch) {
			super(out);
			this.latch = latch;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			int half = len / 2;
			out.write(b, off, half);
			out.flush();
			try {
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			out.write(b, off + half, len - half);
		}
	}
}
