/*
 * Shows a full-screen or near-full-screen HTML ad with a close button on top. initContext resolves
 * a density-specific close icon, and loadAd refuses to continue without it. loadAd then takes the
 * scale from the app info, posts a present task and sends a GET request whose response is
 * forwarded back to the view. setupLayout builds a centered container sized to scale times the
 * screen, holding the WebView and the close button. loadHtml loads the body or hides the view.
 * dismiss tears the views down, and a configuration change rebuilds them around the same HTML.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvatia.AppInfo;
import com.jalvatia.JalvaTia;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.device.DeviceUtils;
import com.jalvatia.device.Logger;
import com.jalvatia.request.FullScreenAdRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FullScreenAdView extends FrameLayout {
	private JalvaTia jalvaTia = null;
	Context context = null;
	WebView webView = null;
	private DisplayMetrics displayMetrics = null;

	ImageView closeButton = null;
	private RelativeLayout container = null;

	private int contentWidth = 0;
	private int contentHeight = 0;
	private String currentHtml = null;
	private AppInfo appInfo = null;
	/**
	 * Fraction of the screen the ad takes. loadAd replaces it with the app info's value before
	 * layout.
	 */
	private double scale = 0.9d;
	AdListener listener = null;
	private int closeIconRes = 0;
	View.OnKeyListener keyListener = new FullScreenAdViewKeyListener(this);

	Handler handler = new FullScreenAdViewHandler(this);

	public FullScreenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public FullScreenAdView(Context context) {
		super(context);
		initContext(context);
	}

	public FullScreenAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	/**
	 * Builds a new container, WebView and close button on every call. It relies on displayMetrics
	 * having been filled by initContext and leaves the view invisible until loadHtml shows it.
	 */
	final void setupLayout() {
		webView = new WebView(context);

		if (context instanceof Activity) {
			View v = ((Activity) context).getWindow().findViewById(android.R.id.content);
			// With scale 0.9, a 1080 by 1920 content area gives 972 by 1728.
			contentWidth = (int) (v.getWidth() * scale);
			contentHeight = (int) (v.getHeight() * scale);
		} else {
			displayMetrics = context.getResources().getDisplayMetrics();
			contentWidth = (int) (displayMetrics.widthPixels * scale);
			contentHeight = (int) (displayMetrics.heightPixels * scale);
		}

		// fullscreen when the scaled size equals the screen size
		final boolean loadMoregameFullscreen = contentWidth == displayMetrics.widthPixels
				&& contentHeight == displayMetrics.heightPixels;

		container = new RelativeLayout(context);
		// Both the container and the WebView use the scaled size unless it matches the display
		// exactly, which needs a scale of 1.0.
		FrameLayout.LayoutParams flps = new FrameLayout.LayoutParams(
				loadMoregameFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : contentWidth,
				loadMoregameFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : contentHeight);
		flps.gravity = Gravity.CENTER;
		container.setLayoutParams(flps);

		addView(container);

		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				loadMoregameFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : contentWidth,
				loadMoregameFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : contentHeight);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(lps);
		webView.setBackgroundColor(0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Class clazz = webView.getClass();
			try {
				Method method = clazz.getMethod("setLayerType", int.class, Paint.class);
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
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
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(false);

		FullScreenWebViewClient client = new FullScreenWebViewClient(this);
		webView.setWebViewClient(client);
		webView.setOnKeyListener(keyListener);

		FullScreenChromeClient chromeClient = new FullScreenChromeClient(this);
		webView.setWebChromeClient(chromeClient);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		container.addView(webView, lps);

		createCloseButton();

		// Invisible rather than gone, so the layout is measured while the ad loads.
		setVisibility(INVISIBLE);
	}

	private void initContext(Context context) {
		jalvaTia = JalvaTia.getInstance();
		this.context = context;
		// getIdentifier returns 0 when no drawable has that name. loadAd checks for that before
		// any layout is built.
		closeIconRes = this.context.getResources().getIdentifier(getCloseButtonName(), "drawable",
				this.context.getPackageName());
	}

	/**
	 * onPresentScreen fires before the check, so an empty body or "ad close" reports present and
	 * then dismiss. A non-empty body is only loaded when setupLayout has already created the
	 * WebView.
	 */
	void loadHtml(String body) {
		if (listener != null) {
			listener.onPresentScreen();
		}
		currentHtml = body;
		// The body is stored first, so a configuration change can reload it.
		if (TextUtils.isEmpty(body) || body.equals("ad close")) {
			setVisibility(GONE);
			if (listener != null) {
				listener.onDismissScreen();
			}
		} else if (webView != null) {
			webView.loadDataWithBaseURL("http://mga.api.example/mrg/", body, "text/html", "utf-8", null);
			closeButton.setVisibility(View.VISIBLE);
			setVisibility(VISIBLE);
		}
	}

	/**
	 * Low and medium density use the "_l" icon, and all other densities use the default name.
	 * Honeycomb tablets override both with the "_pad" icon.
	 */
	private String getCloseButtonName() {
		String name = "jalvatia_btn_close";

		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
			name = "jalvatia_btn_close_l";
			break;
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_XHIGH:
			name = "jalvatia_btn_close";
			break;
		}

		if (DeviceUtils.isHoneycombTablet(context)) {
			name = "jalvatia_btn_close_pad";
		}

		return name;
	}

	private void createCloseButton() {
		closeButton = new ImageView(context);
		if (closeIconRes != 0) {
			closeButton.setImageResource(closeIconRes);
			// Intrinsic pixels divided by density. For example, 60 px at density 2.0 gives a
			// 30-pixel square.
			int width = (int) (closeButton.getDrawable().getIntrinsicWidth() / displayMetrics.density);
			int height = (int) (closeButton.getDrawable().getIntrinsicHeight() / displayMetrics.density);

			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width, height);
			lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeButton.setLayoutParams(lps);
			Logger.i("MoreGame", "setOnClickListener");
			closeButton.setOnClickListener(new FullScreenCloseListener(this));
			// The button stays hidden until loadHtml shows it with the ad.
			closeButton.setVisibility(View.INVISIBLE);
			container.addView(closeButton, lps);
		}
	}

	public void destroy() {
		dismiss();
		// The handler is dropped here and recreated by the next loadAd.
		handler = null;
		currentHtml = null;
	}

	/**
	 * Calling this twice is harmless because every step checks for null. The listener hears
	 * onDismissScreen on every call, even when nothing was shown.
	 */
	public void dismiss() {
		if (container != null) {
			container.removeAllViews();
		}
		removeAllViews();
		container = null;
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
			// Hiding happens only when a WebView existed, so dismissing before any layout leaves
			// visibility unchanged.
			setVisibility(GONE);
		}
		if (closeButton != null) {
			closeButton = null;
		}
		if (listener != null) {
			listener.onDismissScreen();
		}
	}

	public void loadAd(FullScreenAdRequest adRequest) {
		if (handler == null) { // destroy lets it go
			handler = new FullScreenAdViewHandler(this);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (listener != null) {
				handler.post(new FullScreenAdViewFallbackTask(this));
			}
			return;
		}
		// A missing close icon is reported as PBException(-800). The exception is thrown and
		// caught only to print its message with a stack trace.
		if (closeIconRes == 0) {
			try {
				throw new Exception(
						"the close button resource cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");
			} catch (Exception e) {
				if (listener != null) {
					listener.onFailedToReceiveAd(new PBException(-800));
				}
				e.printStackTrace();
			}
		} else {
			appInfo = jalvaTia.getAppInfo();
			scale = appInfo.getFulltpl();
			// The present task is queued, and the request is sent right after.
			handler.post(new FullScreenAdViewPresentTask(this));
			jalvaTia.request(adRequest, "GET", new ViewResponseForwarder(this));
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (currentHtml != null && getVisibility() == VISIBLE) {
			// laid out anew for the new screen; the ad stays, so the listener hears nothing
			AdListener shown = listener;
			listener = null;
			// dismiss must run first, because setupLayout creates a new container and WebView and
			// the old ones would otherwise stay in the layout.
			dismiss();
			setupLayout();
			loadHtml(currentHtml);
			listener = shown;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back destroys the ad, and true is returned for every key, so no key event reaches the
		// parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			destroy();
		}
		return true;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void stop() {
		if (webView != null) {
			webView.stopLoading();
		}
	}
}
