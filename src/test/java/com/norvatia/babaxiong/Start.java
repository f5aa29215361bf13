package com.norvatia.babaxiong;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvatia.SandboxRunner;

import standin.OfferServer;
import standin.StandIn;
import standin.StoryStoreServer;

/**
 * The program's start (README: {@code mvn -q test-compile exec:exec@start}): runs MainActivity under Robolectric,
 * its Android host here, with the stand-in servers behind the JVM proxy settings, and writes a screenshot of the
 * main screen to target/.
 */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StandIn standIn = StandIn.start().host(OfferServer.HOST, new OfferServer())
				.host(StoryStoreServer.HOST, new StoryStoreServer());
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File file = new File("target/main-screen.png").getAbsoluteFile();
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("main screen: " + file);
		} finally {
			standIn.stop();
		}
	}
}
