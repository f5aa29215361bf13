package com.jalvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.util.Base64;

import com.jalvatia.device.DeviceInfo;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;
import com.jalvatia.listener.UpdateListener;
import com.norvatia.SandboxRunner;

import standin.JalvaTiaAdServer;
import standin.StandIn;

@RunWith(SandboxRunner.class)
public class JalvaTiaTest {
	private StandIn standIn;
	private JalvaTiaAdServer server;
	private Activity activity;
	private final JalvaTia jalvaTia = JalvaTia.getInstance();

	@Before
	public void setUp() throws Exception {
		standIn = StandIn.start();
		server = new JalvaTiaAdServer(standIn);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		jalvaTia.init(activity, JalvaTiaAdServer.APP_ID, "", "2.1.0");
	}

	@After
	public void tearDown() {
		jalvaTia.release();
		standIn.stop();
	}

	/** Collects one answer of a StringResponseListener. */
	static class Answer implements StringResponseListener, UpdateListener {
		final CountDownLatch done = new CountDownLatch(1);
		String text;
		PBException error;

		public void onReturn(String result) {
			text = result;
			done.countDown();
		}

		public void onReturnError(PBException e) {
			error = e;
			done.countDown();
		}

		public void onUpdated() {
			done.countDown();
		}

		Answer await() throws InterruptedException {
			assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
			return this;
		}
	}

	@Test
	public void initChecksItsArgumentsAndDefaultsAnEmptyVersion() {
		try {
			jalvaTia.init(activity, "", "", "1.0");
			fail("empty id accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			jalvaTia.init(activity, JalvaTiaAdServer.APP_ID, "", "1.0 beta");
			fail("bad version accepted");
		} catch (InvalidParameterException expected) {
		}
		jalvaTia.init(activity, JalvaTiaAdServer.APP_ID, "", "2");
		assertEquals("2", jalvaTia.getAppVersion());
		jalvaTia.init(activity, JalvaTiaAdServer.APP_ID, "", null);
		assertEquals("1.0", jalvaTia.getAppVersion());
	}

	@Test
	public void requestInfoTakesTheAppInfoOfTheServer() throws Exception {
		Answer answer = new Answer();
		jalvaTia.requestInfo(answer);
		answer.await();
		assertEquals(3, jalvaTia.getAppInfo().getNewcon());
		assertEquals(0.8, jalvaTia.getAppInfo().getSizetpl(), 1e-9);
		assertEquals(1, jalvaTia.getAppInfo().getSwitchStatus());
	}

	@Test
	public void aBadAppInfoKeepsUsableWindowScales() {
		AppInfo info = new AppInfo("not json");
		assertTrue(info.hasError());
		assertEquals(0.9, info.getSizetpl(), 1e-9);
		assertEquals(0.9, info.getFulltpl(), 1e-9);
	}

	@Test
	public void requestSwitchSetsTheIntervalAndScan() throws Exception {
		Answer answer = new Answer();
		jalvaTia.requestSwitch(activity, JalvaTiaAdServer.APP_ID, "2.1.0", answer);
		answer.await();
		assertEquals(30, jalvaTia.getImpressInterval());
		assertEquals(1, jalvaTia.getScan());
	}

	@Test
	public void purchaseLowersTheBalanceByThePriceUntilItIsTooLow() throws Exception {
		JSONObject list = new JSONObject(getVG().text);
		assertEquals(0, list.getInt("balance"));
		assertEquals("sword", list.getJSONArray("goods").getJSONObject(0).getString("id"));
		assertEquals("balance too low", new JSONObject(purchase("sword").text).getString("err"));

		server.balances.put(DeviceInfo.getInstance().getUid(), 100); // the test's own balance for this device
		JSONObject bought = new JSONObject(purchase("sword").text);
		assertTrue(bought.getBoolean("result"));
		assertEquals(70, bought.getInt("balance"));
		assertEquals(70, new JSONObject(getVG().text).getInt("balance"));
		assertEquals(70, server.balance(DeviceInfo.getInstance().getUid()));

		JSONObject refused = new JSONObject(purchase("castle").text);
		assertEquals(false, refused.getBoolean("result"));
		assertEquals(70, refused.getInt("balance"));
	}

	@Test
	public void anUnreachableServerGivesAnError() throws Exception {
		StandIn closed = StandIn.start();
		closed.stop();
		System.setProperty("http.proxyPort", String.valueOf(closed.port()));
		try {
			Answer answer = getVG();
			assertEquals(null, answer.text);
			assertEquals(-500, answer.error.getErrorCode());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		}
	}

	private Answer getVG() throws InterruptedException {
		Answer answer = new Answer();
		jalvaTia.getVG(answer);
		return answer.await();
	}

	private Answer purchase(String item) throws InterruptedException {
		Answer answer = new Answer();
		jalvaTia.purchaseVG(Base64.encodeToString(item.getBytes(), Base64.NO_WRAP), answer);
		return answer.await();
	}
}
