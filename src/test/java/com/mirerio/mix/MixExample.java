package com.mirerio.mix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.os.Environment;

import com.norvatia.SandboxRunner;

import standin.MixAdServer;
import standin.StandIn;

/**
 * Example of the MIX ad SDK (not a test): the caller's part under Robolectric with the stand-in ad server.
 * It creates the hub in an activity, waits for the preload, shows the ad of tag "open", lets the page report
 * its impression and close, and prints the listener's calls and what the stand-in recorded.
 * Run: mvn -q test-compile exec:exec@mirerio
 */
@RunWith(SandboxRunner.class)
public class MixExample {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(MixExample.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MixAdServer server = new MixAdServer();
		StandIn standIn = StandIn.start().host(MixAdServer.HOST, server);
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		try {
			MIXView.setListener(new MIXViewListener() {
				public void mixViewPreloadSucceed(String tag) { call("mixViewPreloadSucceed", tag); }
				public void mixViewNoAdWillPresent(String tag) { call("mixViewNoAdWillPresent", tag); }
				public void mixViewDidShowAd(String tag) { call("mixViewDidShowAd", tag); }
				public void mixViewDidFailtoShowAd(String tag) { call("mixViewDidFailtoShowAd", tag); }

				private void call(String name, String tag) {
					System.out.println("listener: " + name + "(" + tag + ")");
					calls.add(name);
				}
			});
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			MIXView mix = new MIXView(host, "example", false);
			MIXViewTest.until(() -> calls.contains("mixViewPreloadSucceed"));

			System.out.println("showing the ad of tag \"open\"");
			MIXViewActivity screen = MIXViewTest.show(mix, host, "open");
			System.out.println("ad screen opened, page of " + MIXViewTest.page(screen).length() + " characters");
			MIXViewTest.follow(screen, "mix://impression?");
			MIXViewTest.until(() -> calls.contains("mixViewDidShowAd"));
			MIXViewTest.follow(screen, "mix://close");
			MIXViewTest.until(() -> server.records().stream().anyMatch(r -> r.startsWith("duration")));

			System.out.println("the stand-in ad server recorded:");
			for (String record : server.records()) System.out.println("  " + record);
		} finally {
			standIn.stop();
		}
	}
}
