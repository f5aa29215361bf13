package com.jalvatia;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.util.Base64;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringResponseListener;
import com.jalvatia.listener.UpdateListener;
import com.jalvatia.view.JalvaTiaViewsExample;
import com.norvatia.SandboxRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.JalvaTiaAdServer;
import standin.StandIn;

/**
 * The example of the README (mvn -q test-compile exec:exec@jalvatia-example): the caller's part of the SDK in an
 * activity under Robolectric, against the stand-in ad server, printing what came back.
 */
@RunWith(SandboxRunner.class)
public class JalvaTiaExample {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(JalvaTiaExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandIn standIn = StandIn.start();
		JalvaTia jalvaTia = JalvaTia.getInstance();
		try {
			new JalvaTiaAdServer(standIn);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			jalvaTia.init(activity, JalvaTiaAdServer.APP_ID, "", "1.0");

			final CountDownLatch updated = new CountDownLatch(1);
			jalvaTia.requestInfo(new UpdateListener() {
				public void onUpdated() {
					updated.countDown();
				}
			});
			updated.await(20, TimeUnit.SECONDS);
			AppInfo info = jalvaTia.getAppInfo();
			System.out.println("app info: switch " + info.getSwitchStatus() + ", new apps " + info.getNewcon()
					+ ", window scale " + info.getSizetpl() + ", full-screen scale " + info.getFulltpl());

			jalvaTia.setServerMode(true);
			for (int i = 0; i < 200 && jalvaTia.getImpressInterval() == JalvaTia.DEFAULT_REQUEST_INTERVAL; i++) {
				Thread.sleep(100);
			}
			System.out.println("switch: ad interval " + jalvaTia.getImpressInterval() + " s, scan " + jalvaTia.getScan());

			System.out.println("goods: " + call(jalvaTia, null));
			System.out.println("purchase of sword: " + call(jalvaTia, "sword"));
			JalvaTiaViewsExample.show(activity);
		} finally {
			jalvaTia.release();
			standIn.stop();
		}
	}

	/** getVG, or purchaseVG of the item, waiting for its answer. */
	private static String call(JalvaTia jalvaTia, String item) throws InterruptedException {
		final String[] answer = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		StringResponseListener listener = new StringResponseListener() {
			public void onReturn(String result) {
				answer[0] = result;
				done.countDown();
			}

			public void onReturnError(PBException e) {
				answer[0] = "error " + e.getErrorCode();
				done.countDown();
			}
		};
		if (item == null) {
			jalvaTia.getVG(listener);
		} else {
			jalvaTia.purchaseVG(Base64.encodeToString(item.getBytes(), Base64.NO_WRAP), listener);
		}
		done.await(20, TimeUnit.SECONDS);
		return answer[0];
	}
}
