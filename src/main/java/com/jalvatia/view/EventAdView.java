/*
 * Shows a single event-triggered ad inside a centered RelativeLayout. loadAd either reuses the ad
 * cached in the static lastAd or sends a POST request whose callback hands the response to
 * handleAd. handleAd picks a path from the response. One path loads an AdMob banner. The other
 * notifies the listener and posts a message carrying the response to the view's handler. presentAd
 * builds a WebView for the ad's HTML and schedules a dismiss task, and dismiss tears that WebView
 * down.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.device.DeviceUtils;
import com.jalvatia.ad.AdResponse;
import com.jalvatia.request.EventAdRequest;

public class EventAdView extends RelativeLayout {
	/**
	 * Static, so shared by every EventAdView. It holds the wall-clock time of the last real
	 * network request, not of a reuse, so the 15-second reuse window is counted from that request.
	 */
	private static long lastRequestTime = 0l;
	/**
	 * Static cache of the last response with a non-empty size. It is set in handleAd and read by
	 * loadAd for reuse.
	 */
	static AdResponse lastAd = null;

	private JalvaTia jalvaTia = null;
	Context context = null;
	WebView webView = null;
	AdListener adListener = null;
	AdView adView = null;
	/**
	 * Pending auto-dismiss runnable on handler. It is kept so that dismiss can cancel it before it
	 * fires.
	 */
	Runnable dismissTask = null;

	private boolean showing = false;

	/**
	 * Seconds the ad stays up when the server gives no interval. The default Integer.MAX_VALUE
	 * overflows to -1000 in presentAd's interval * 1000, so it ends up as a delay of
	 * Integer.MAX_VALUE ms.
	 */
	private int displayInterval = Integer.MAX_VALUE;

	Handler handler = new EventAdHandler(this);

	View.OnKeyListener keyListener = new EventAdViewKeyListener(this);

	public EventAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public EventAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EventAdView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The interval is handed to the AdMob listener. Nothing happens, and no callback fires, when
	 * context is not an Activity.
	 */
	private void loadAdMob(int interval) {
		try {
			// Probes for the AdMob class first. A missing library is then reported to the listener
			// as PBException(-400) instead of failing with NoClassDefFoundError when AdView is
			// built.
			Class.forName("com.google.ads.AdView");
		} catch (ClassNotFoundException e) {
			Log.e("EventAdView", "Google AdMob jar is not in project dependency,make sure you have put it in.");
			if (adListener != null) {
				adListener.onFailedToReceiveAd(new PBException(-400));
			}
			return;
		}
		if (context instanceof Activity) {
			removeAllViews();
			// Tablets get the IAB leaderboard size and other devices get the standard banner.
			if (DeviceUtils.isTabletDevice(context)) {
				adView = new AdView((Activity) context, AdSize.IAB_LEADERBOARD, JalvaTia.getInstance().getAdMobID());
			} else {
				adView = new AdView((Activity) context, AdSize.BANNER, JalvaTia.getInstance().getAdMobID());
			}
			addView(adView);
			setVisibility(VISIBLE);
			AdRequest request = new AdRequest();
			adView.setAdListener(new EventAdViewMobListener(this, interval));
			adView.loadAd(request);
		}
	}

	private void initView(Context context) {
		jalvaTia = JalvaTia.getInstance();
		this.context = context;
		setPadding(0, 0, 0, 0);

		MarginLayoutParams mlps = new MarginLayoutParams(0, 0);
		mlps.setMargins(0, 0, 0, 0);

		final RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(mlps);
		lps.setMargins(0, 0, 0, 0);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lps);
	}

	final void dismiss() {
		if (dismissTask != null) {
			handler.removeCallbacks(dismissTask);
			dismissTask = null;
		}

		if (webView != null) {
			webView.setVisibility(View.GONE);
			removeView(webView);
			webView.destroy();
			webView = null;
		}

		showing = false;
		setVisibility(GONE);

		if (adListener != null) {
			adListener.onDismissScreen();
		}
	}

	/**
	 * Does nothing, with no listener callback, when the response's size is empty. Otherwise it
	 * caches the response and picks AdMob when getOtherSDKs() is non-zero, or the HTML path when
	 * it is zero.
	 */
	final void handleAd(final AdResponse adResponse) {
		if (!TextUtils.isEmpty(adResponse.getSize())) {
			EventAdView.lastAd = adResponse;
			int interval;
			if (adResponse.getOtherSDKs() != 0) {
				// The server's request interval is used only in server mode with a control block;
				// otherwise the locally set displayInterval is used.
				if (JalvaTia.getInstance().isServerMode() && adResponse.getCtrl() != null) {
					interval = adResponse.getCtrl().getReqInterval();
				} else {
					interval = displayInterval;
				}
				loadAdMob(interval);
			} else {
				if (adListener != null) {
					handler.post(new EventAdViewPresentTask(this));
				}
				// Message code 0 carries the response to handler. This is posted after the present
				// task, so the handler queue runs them in that order.
				Message msg = Message.obtain(handler, 0);
				msg.obj = adResponse;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The response must have at least one data entry, because the body is read from getDatas()[0].
	 * isFullscr() == 1 fills the parent; otherwise the size string decides.
	 */
	final void presentAd(AdResponse adResponse) {
		boolean fullScreen = adResponse.isFullscr() == 1;
		webView = new WebView(context);

		String size = adResponse.getSize();

		LayoutParams lps;
		if (fullScreen) {
			lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			if (!TextUtils.isEmpty(size)) {
				// A size of "320x50" gives w=320 and h=50, used as pixel dimensions. A string
				// without an "x" or with non-numeric parts throws here.
				final String[] splits = size.split("x");
				final int w = Integer.parseInt(splits[0]);
				final int h = Integer.parseInt(splits[1]);
				lps = new LayoutParams(w, h);
			} else {
				lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		}
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		lps.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(lps);
		webView.setBackgroundColor(0);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(false);

		EventAdViewWebClient client = new EventAdViewWebClient(this);

		webView.setWebViewClient(client);
		webView.setOnKeyListener(keyListener);

		EventAdViewChromeClient chromeClient = new EventAdViewChromeClient(this);
		webView.setWebChromeClient(chromeClient);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// The response's domain is the base URL, so relative links in the body resolve against it.
		webView.loadDataWithBaseURL(adResponse.getDomain(), adResponse.getDatas()[0].getBody(), "text/html", "utf-8",
				null);
		addView(webView, lps);
		setVisibility(VISIBLE);
		showing = true;
		if (adListener != null) {
			adListener.onPresentScreen();
		}

		// A fresh dismiss task replaces the field, and dismiss removes it from the handler.
		dismissTask = new EventAdViewDismissTask(this);
		int interval;
		if (JalvaTia.getInstance().isServerMode() && adResponse.getCtrl() != null) {
			interval = adResponse.getCtrl().getReqInterval();
		} else {
			interval = displayInterval;
		}
		// For example, interval 30 gives 30000 ms. A product that wraps below zero is replaced by
		// Integer.MAX_VALUE ms.
		int delay = interval * 1000;
		if (delay < 0) {
			delay = Integer.MAX_VALUE;
		}
		handler.postDelayed(dismissTask, delay);
	}

	public void destroy() {
		dismiss();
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
	public void loadAd(EventAdRequest adRequest) {

		// Below API 10 no request is made. The fallback task is posted only when a listener is
		// set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (adListener != null) {
				handler.post(new EventAdViewFallbackTask(this));
			}
			return;
		}

		// reuse the last successful ad if it was requested less than 15 seconds ago
		long now = System.currentTimeMillis();
		// The cache is reused only if it holds an error-free ad and the last network request was
		// under 15 s ago. A request at t=0 is reused at t=10 s and renewed at t=16 s.
		if (lastAd != null && ((now - EventAdView.lastRequestTime) < 15000) && lastAd.getError() == 0) {
			handleAd(lastAd);
			return;
		}
		EventAdView.lastRequestTime = now;
		jalvaTia.request(adRequest, "POST", new EventAdViewRequestCallback(this));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Set ad showing time duration in seconds (at least 15).
	 */
	public void setDisplayInterval(int interval) {
		// Values below 15 are raised to 15. For example, 5 becomes 15 and 40 stays 40.
		this.displayInterval = interval < 15 ? 15 : interval;
	}

	public void stop() {
		if (webView != null) {
			webView.stopLoading();
		}
	}
}
