/*
 * Shows a banner that refreshes on a timer. Ads are rendered in two WebViews that take turns, or
 * replaced by an AdMob banner. loadAd records the request and then reuses the static lastAd or
 * sends a GET request whose callback feeds showAd or loadAdMob. After each ad, updateIntervals and
 * scheduleTasks post a refresh task and possibly a hide task on the shared handler. Window
 * visibility changes register or unregister a screen-state receiver. They also cancel or resume
 * those tasks, with the remaining delay measured from the last request's time.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jalvatia.JalvaTia;
import com.jalvatia.listener.AdListener;
import com.jalvatia.device.DeviceUtils;
import com.jalvatia.device.Logger;
import com.jalvatia.ad.AdControl;
import com.jalvatia.ad.AdResponse;
import com.jalvatia.request.FixedAdRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FixedAdView extends RelativeLayout {
	/**
	 * Static and separate from EventAdView's copy. It is the time of the last network request, and
	 * it sets the 15-second reuse window in loadAd.
	 */
	private static long lastRequestTime = 0l;
	/**
	 * Static cache of the last response passed to showAd, shared by all FixedAdView instances.
	 */
	static AdResponse lastAd = null;

	WebView primaryWebView;
	WebView secondaryWebView;
	private AdView adView;

	private JalvaTia jalvaTia;
	Context context;
	private FixedAdViewRefreshTask refreshTask;
	private FixedAdViewHideTask hideTask;
	FixedAdRequest lastRequest;

	/**
	 * 0 means nothing has rendered yet, 1 means the primary WebView took the last ad, and 2 means
	 * the secondary did. renderAd flips between 1 and 2.
	 */
	int webViewState;
	AdListener adListener;
	Handler handler = new Handler();

	boolean showing = false;
	boolean destroyed = false;

	/**
	 * Seconds between refreshes. Setters and updateIntervals keep it at 15 or more.
	 */
	private int requestInterval = JalvaTia.DEFAULT_REQUEST_INTERVAL;
	/**
	 * Seconds before the hide task fires. Integer.MAX_VALUE means no hide task is scheduled.
	 */
	int displayInterval = Integer.MAX_VALUE;

	private FixedAdViewScreenReceiver screenReceiver = new FixedAdViewScreenReceiver(this);

	public FixedAdView(Context context) {
		super(context, null);
		webViewState = 0;
		initView(context);
	}

	public FixedAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webViewState = 0;
		initView(context);
	}

	private void initView(Context context) {
		jalvaTia = JalvaTia.getInstance();
		this.context = context;
		adListener = null;
		setPadding(0, 0, 0, 0);

		MarginLayoutParams mlps = new MarginLayoutParams(0, 0);
		mlps.setMargins(0, 0, 0, 0);

		final RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(mlps);
		lps.setMargins(0, 0, 0, 0);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lps);
	}

	/**
	 * Creates the primary WebView and its client only on first use. Later calls only apply the new
	 * layout params, so settings and client survive between ads.
	 */
	private void ensurePrimaryWebView(RelativeLayout.LayoutParams lps) {
		if (primaryWebView == null) {
			primaryWebView = new WebView(context);
			primaryWebView.setBackgroundColor(0);
			WebSettings settings = primaryWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			primaryWebView.setHorizontalScrollBarEnabled(false);
			primaryWebView.setVerticalScrollBarEnabled(false);

			// setLayerType is called reflectively to force software rendering. Any reflection
			// failure is printed, and the view keeps its default layer type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Class clazz = primaryWebView.getClass();
				try {
					Method method = clazz.getMethod("setLayerType", int.class, Paint.class);
					method.invoke(primaryWebView, View.LAYER_TYPE_SOFTWARE, null);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			FixedAdViewPrimaryWebClient webViewClient = new FixedAdViewPrimaryWebClient(this);
			primaryWebView.setWebViewClient(webViewClient);
		}
		primaryWebView.setLayoutParams(lps);
		primaryWebView.invalidate();
	}

	/**
	 * Mirrors ensurePrimaryWebView for the second WebView, with its own client class.
	 */
	private void ensureSecondaryWebView(RelativeLayout.LayoutParams lps) {
		if (secondaryWebView == null) {
			secondaryWebView = new WebView(context);
			secondaryWebView.setBackgroundColor(0);
			WebSettings settings = secondaryWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			secondaryWebView.setHorizontalScrollBarEnabled(false);
			secondaryWebView.setVerticalScrollBarEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Class clazz = secondaryWebView.getClass();
				try {
					Method method = clazz.getMethod("setLayerType", int.class, Paint.class);
					method.invoke(secondaryWebView, View.LAYER_TYPE_SOFTWARE, null);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			FixedAdViewSecondaryWebClient webViewClient = new FixedAdViewSecondaryWebClient(this);
			secondaryWebView.setWebViewClient(webViewClient);
		}
		secondaryWebView.setLayoutParams(lps);
		secondaryWebView.invalidate();
	}

	/**
	 * Caches the response for reuse and defers rendering to a task posted on the handler.
	 */
	void showAd(AdResponse adResponse) {
		lastAd = adResponse;
		handler.post(new FixedAdViewPresentTask(this, adResponse));
	}

	/**
	 * Removes pending callbacks but keeps the task objects, so resumeTasks can post them again
	 * later.
	 */
	final void cancelTasks() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
		}

		if (hideTask != null) {
			handler.removeCallbacks(hideTask);
		}
	}

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, filter);
	}

	/**
	 * The response must have at least one data entry. An empty body skips rendering and the
	 * onPresentScreen call, but intervals are still updated and the timers are still rescheduled.
	 */
	final void renderAd(AdResponse adResponse) {
		final String body = adResponse.getDatas()[0].getBody();
		if (!TextUtils.isEmpty(body)) {
			final String size = adResponse.getSize();

			LayoutParams lps;
			if (!TextUtils.isEmpty(size)) {
				// A size of "728x90" gives a 728 by 90 pixel WebView. An empty size falls back to
				// wrap-content.
				final String[] splits = size.split("x");
				final int w = Integer.parseInt(splits[0]);
				final int h = Integer.parseInt(splits[1]);
				lps = new LayoutParams(w, h);
			} else {
				lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}

			lps.addRule(RelativeLayout.CENTER_IN_PARENT);
			lps.setMargins(0, 0, 0, 0);

			showing = true;
			// alternate between the two web views
			if (webViewState == 0 || webViewState == 2) {
				// State 0 or 2 loads the primary view and state 1 loads the secondary, so
				// consecutive ads go to alternate views.
				webViewState = 1;
				ensurePrimaryWebView(lps);
				primaryWebView.loadData(body, "text/html", "UTF-8");
			} else {
				webViewState = 2;
				ensureSecondaryWebView(lps);
				secondaryWebView.loadData(body, "text/html", "UTF-8");
			}
			if (adListener != null) {
				adListener.onPresentScreen();
			}
		}

		// Runs whether or not a body was rendered, so an empty ad still leads to the next refresh.
		updateIntervals(adResponse);
		scheduleTasks(displayInterval, false);
	}

	/**
	 * The exception is swallowed because unregistering a receiver that is not registered throws on
	 * Android. This happens when the window is hidden twice or before any registration.
	 */
	private void unregisterScreenReceiver() {
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Reposts the existing tasks with the time left since lastRequest.getRequestTime(). It does
	 * nothing before the first loadAd.
	 */
	final void resumeTasks() {
		if (lastRequest != null) {
			final long now = System.currentTimeMillis();
			long dt = now - lastRequest.getRequestTime();
			// A clock set backwards would give a negative elapsed time, so it is clamped to 0.
			if (dt < 0) {
				dt = 0;
			}
			// For example, requestInterval 30 and 12000 ms elapsed give 18000 ms. Once the
			// interval has fully passed, the refresh runs at once.
			long interval = requestInterval * 1000 - dt;
			if (interval < 0) {
				interval = 0;
			}

			if (refreshTask != null) {
				handler.postDelayed(refreshTask, interval);
			}

			if (hideTask != null) {
				// Long arithmetic here, so the default Integer.MAX_VALUE seconds does not wrap.
				long hideInterval = displayInterval * 1000L - dt;
				handler.postDelayed(hideTask, hideInterval < 0 ? 0 : hideInterval);
			}
		}
	}

	/**
	 * Needs lastRequest, which loadAd sets, so this is a no-op before the first load.
	 */
	final void scheduleTasks(int hideInterval, boolean isPrimaryBanner) {
		if (lastRequest == null) {
			return;
		}

		if (refreshTask == null) {
			refreshTask = new FixedAdViewRefreshTask(this);
		} else {
			// Removing the pending copy first keeps at most one refresh queued.
			handler.removeCallbacks(refreshTask);
		}

		// The refresh fires requestInterval seconds from now, for example 30 gives 30000 ms.
		handler.postDelayed(refreshTask, requestInterval * 1000);

		if (hideInterval != Integer.MAX_VALUE) {
			if (hideTask == null) {
				// The hide task is built once. The isPrimaryBanner of the first call stays with
				// it, and later values are ignored.
				hideTask = new FixedAdViewHideTask(this, isPrimaryBanner);
			} else {
				handler.removeCallbacks(hideTask);
			}

			// The multiplication is done in int before widening. A product that wraps below zero
			// becomes Integer.MAX_VALUE ms.
			long sleepTime = hideInterval * 1000;
			if (sleepTime < 0) {
				sleepTime = Integer.MAX_VALUE;
			}

			handler.postDelayed(hideTask, sleepTime);
		}
	}

	/**
	 * Applies only in server mode when the response carries a control block. The refresh period
	 * then comes from the SDK's impression interval and the display time from the response. Both
	 * are floored at 15 seconds.
	 */
	private void updateIntervals(final AdResponse adResponse) {
		if (JalvaTia.getInstance().isServerMode()) {
			final AdControl adCtrl = adResponse.getCtrl();
			if (adCtrl != null) {
				requestInterval = jalvaTia.getImpressInterval();
				if (requestInterval < 15) {
					requestInterval = 15;
				}

				displayInterval = adCtrl.getReqInterval();
				if (displayInterval < 15) {
					displayInterval = 15;
				}
			}
		}
	}

	/**
	 * True while the lock screen restricts input.
	 */
	final boolean isKeyguardLocked() {
		KeyguardManager mKeyManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * A missing AdMob library is logged, and the timers are still scheduled, so a later refresh
	 * can request a new ad. Nothing happens when context is not an Activity.
	 */
	final void loadAdMob(AdResponse adResponse) {
		try {
			Class.forName("com.google.ads.AdView");
		} catch (ClassNotFoundException e) {
			Log.e("FixedAdView", "Google AdMob jar is not in project dependency,make sure you have put it in.");
			updateIntervals(adResponse);
			scheduleTasks(displayInterval, false);
			return;
		}
		if (context instanceof Activity) {
			if (DeviceUtils.isTabletDevice(context)) {
				adView = new AdView((Activity) context, AdSize.IAB_LEADERBOARD, JalvaTia.getInstance().getAdMobID());
			} else {
				adView = new AdView((Activity) context, AdSize.BANNER, JalvaTia.getInstance().getAdMobID());
			}
			// Existing WebViews are removed from the layout but not destroyed, so renderAd can
			// reattach them later through ensure*.
			removeAllViews();
			addView(adView);
			setVisibility(VISIBLE);
			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.setAdListener(new FixedAdViewMobListener(this));
			adView.loadAd(request);

			if (adListener != null) {
				adListener.onPresentScreen();
			}

			// Intervals are updated and timers scheduled after the banner load starts, the same as
			// after an HTML render.
			updateIntervals(adResponse);
			scheduleTasks(displayInterval, false);
		}
	}

	/**
	 * Frees any resources that may have been used.
	 */
	public void destroy() {
		// Task fields are nulled as well as removed, unlike cancelTasks, so a later resumeTasks
		// has nothing to repost.
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		if (hideTask != null) {
			handler.removeCallbacks(hideTask);
			hideTask = null;
		}
		removeAllViews();
		if (primaryWebView != null) {
			primaryWebView.stopLoading();
			primaryWebView.destroy();
			primaryWebView = null;
		}
		if (secondaryWebView != null) {
			secondaryWebView.stopLoading();
			secondaryWebView.destroy();
			secondaryWebView = null;
		}

		showing = false;
		setVisibility(GONE);

		if (adListener != null) {
			adListener.onDismissScreen();
		}

		// Set last; loadAd clears it again.
		destroyed = true;
	}

	/**
	 * Whether the view is showing.
	 */
	public boolean isShowing() {
		return showing;
	}

	/**
	 * Set ad request configuration,begin request an ad and load it automatic.
	 */
	public void loadAd(FixedAdRequest adRequest) {
		// Below API 10 no request is made and lastRequest is not set. The fallback task is posted
		// only when a listener is set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (adListener != null) {
				handler.post(new FixedAdViewFallbackTask(this));
			}
			return;
		}
		destroyed = false;
		// Set before the reuse check, so scheduleTasks works on the cached path too.
		lastRequest = adRequest;
		// reuse the last successful ad if it was requested less than 15 seconds ago
		long now = System.currentTimeMillis();
		// Reuse needs an error-free cached ad and a network request less than 15 s ago.
		// lastRequestTime is not updated on reuse.
		if (lastAd != null && ((now - lastRequestTime) < 15000) && lastAd.getError() == 0) {
			showAd(lastAd);
			return;
		}
		lastRequestTime = now;
		jalvaTia.request(adRequest, "GET", new FixedAdViewRequestCallback(this));
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		Logger.d("FixedAdView", visibility + "");

		// Tasks run only while the window is visible. Hiding cancels them, and showing resumes
		// them with the remaining delay.
		if (visibility == VISIBLE) {
			registerScreenReceiver();
			resumeTasks();
		} else {
			unregisterScreenReceiver();
			cancelTasks();
		}
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	/**
	 * Set ad default showing time duration in seconds (at least 15).
	 */
	public void setDisplayInterval(int interval) {
		// Values below 15 become 15. A server-mode response can override it later in
		// updateIntervals.
		this.displayInterval = interval < 15 ? 15 : interval;
	}

	/**
	 * Set ad request interval duration in seconds (at least 15).
	 */
	public void setRequestInterval(int interval) {
		this.requestInterval = interval < 15 ? 15 : interval;
	}
}
