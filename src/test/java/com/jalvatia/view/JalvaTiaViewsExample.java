package com.jalvatia.view;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.jalvatia.JalvaTia;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.request.EventAdRequest;
import com.jalvatia.request.FixedAdRequest;

/**
 * The views' part of the SDK's example (JalvaTiaExample runs it in its activity, against the stand-in ad server):
 * shows each ad view once and prints its listener calls.
 */
public class JalvaTiaViewsExample {
	private static final List<String> calls = new ArrayList<String>();

	/** A listener that prints each call as it comes. */
	private static AdListener printing(final String view) {
		return new AdListener() {
			public void onReceiveAd() {
				print(view + ": onReceiveAd");
			}

			public void onFailedToReceiveAd(PBException e) {
				print(view + ": onFailedToReceiveAd " + e.getErrorCode());
			}

			public void onPresentScreen() {
				print(view + ": onPresentScreen");
			}

			public void onDismissScreen() {
				print(view + ": onDismissScreen");
			}
		};
	}

	private static void print(String call) {
		calls.add(call);
		System.out.println("  " + call);
	}

	/** Runs the main looper until the condition holds, or a few seconds passed. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/** Waits for this many more listener calls. */
	private static void settle(int more) throws InterruptedException {
		final int until = calls.size() + more;
		waitFor(() -> calls.size() >= until);
	}

	public static void show(Activity activity) throws InterruptedException {
		// what the window manager tells a shown app window (the sandbox's leaves it hidden to its views)
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
				"dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		JalvaTia jalvaTia = JalvaTia.getInstance();

		System.out.println("full-screen ad:");
		FullScreenAdView full = jalvaTia.showFullAd(1, activity, printing("full-screen ad"));
		settle(2);
		jalvaTia.closeFullAd(activity, full);

		System.out.println("recommended wall:");
		RecommendedView wall = jalvaTia.showRecommendedAd(activity, printing("recommended wall"));
		settle(1);
		jalvaTia.closeRecommendedAd(activity, wall);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(layout);

		System.out.println("recommended button:");
		final RecommendedButton button = new RecommendedButton(activity);
		button.setAdListener(printing("recommended button"));
		layout.addView(button);
		waitFor(() -> button.newBadgeCount > 0);
		System.out.println("  badge: " + button.newBadgeCount + " new apps");
		button.performClick();
		settle(1);
		button.destroy();

		System.out.println("banner:");
		FixedAdView banner = new FixedAdView(activity);
		banner.setAdListener(printing("banner"));
		layout.addView(banner);
		banner.loadAd(new FixedAdRequest(activity));
		settle(2);
		if (banner.primaryWebView != null) {
			System.out.println("  banner size: " + banner.primaryWebView.getLayoutParams().width + "x"
					+ banner.primaryWebView.getLayoutParams().height);
		}
		banner.destroy();

		System.out.println("event ad \"levelup\":");
		EventAdView event = new EventAdView(activity);
		event.setAdListener(printing("event ad"));
		layout.addView(event);
		event.loadAd(new EventAdRequest(activity, "levelup"));
		settle(2);
		event.destroy();

		InnerAdView inner = jalvaTia.showInnerAd(activity);
		System.out.println("inner ad: " + (inner != null ? "shown" : "not shown"));
		jalvaTia.closeInnerAd(activity, inner);
		System.out.println("inner ad again the same day: " + (jalvaTia.showInnerAd(activity) != null ? "shown" : "not shown"));
	}
}
