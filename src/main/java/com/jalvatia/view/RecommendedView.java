/*
 * FrameLayout panel that loads recommendation HTML into a WebView, with a progress bar on top.
 * loadAd rebuilds the WebView and progress bar, then sends a GET RecommendedRequest through
 * JalvaTia with a RecommendedRequestListener. loadHtml hides the progress bar, loads the markup
 * and tells the listener the screen is shown. destroy removes and destroys the WebView and reports
 * onDismissScreen; it also runs on any configuration change while a WebView exists.
 */
package com.jalvatia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvatia.AppInfo;
import com.jalvatia.JalvaTia;
import com.jalvatia.listener.AdListener;
import com.jalvatia.device.Logger;
import com.jalvatia.request.RecommendedRequest;

import java.lang.reflect.InvocationTargetException;

public class RecommendedView extends FrameLayout {

	Context context;
	WebView webView;
	AdListener adListener;
	
	/**
	 * Bound to the looper of the thread that constructs the view.
	 */
	Handler handler = new Handler();
	
	ProgressBar progressBar;
	private JalvaTia jalvaTia;
	
	public RecommendedView(Context context) {
		super(context);
		initContext(context);
	}
	
	public RecommendedView(Context context , AttributeSet attributes) {
		super(context , attributes);
		initContext(context);
	}
	
	private void initContext(Context context) {
		jalvaTia = JalvaTia.getInstance();
		this.context = context;
		adListener = null;
		setHorizontalScrollBarEnabled(false);
	    setVerticalScrollBarEnabled(false);
	    setBackgroundColor(Color.TRANSPARENT);
	}
	
	final void postLoad() {
		handler.post(new RecommendedViewLoadRunnable(this));
	}
	
	@SuppressLint("NewApi")
	private void applyZoom(WebSettings webSettings) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Low density maps to CLOSE, high and extra-high to FAR, and medium or any other density
		// to MEDIUM.
		switch(displayMetrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:{
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		}
		case DisplayMetrics.DENSITY_MEDIUM:{
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		}
		case DisplayMetrics.DENSITY_HIGH:{
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		}
		case DisplayMetrics.DENSITY_XHIGH:{
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		}
		default:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		}
	}
	
	void loadHtml(String html)
	{
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		
		// loadHtml may run after destroy has cleared the WebView, so one is created on demand.
		if(webView == null) {
			createWebView();
		}
		
		// Relative links in the markup resolve against a fixed base URL, and the content is read
		// as UTF-8.
		webView.loadDataWithBaseURL("http://api.example/mrg/", html, "text/html", "utf-8", "");
		
		if(adListener != null)
			adListener.onPresentScreen();
		
		this.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("NewApi")
	private void createWebView() {
		
		webView = new WebView(context);
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSettings.setLoadWithOverviewMode(true);
		webViewSettings.setUseWideViewPort(true);
		applyZoom(webViewSettings);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(true);

		// setLayerType is called by reflection so the code still loads below API 11; from API 11
		// the WebView renders in software, and a reflection failure only prints a stack trace.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Class webviewCls = webView.getClass();
			try {
				java.lang.reflect.Method m = webviewCls.getMethod(
						"setLayerType", int.class, Paint.class);
				m.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		webView.setWebViewClient(new RecommendedWebViewClient(this));
		
		if(progressBar == null) {
			progressBar = new ProgressBar(context);
		}
		
		// Earlier children are dropped from the layout before the WebView and then the progress
		// bar are added; the progress bar comes last, so it draws on top.
		removeAllViews();
		layoutWebView();
		layoutProgressBar();
		addView(webView);
		addView(progressBar);
		
		setVisibility(View.VISIBLE);
		progressBar.setOnClickListener(new ProgressBarClickListener(this));
	}
	
	private void layoutWebView() {
		int[] size = computeSize();
		LayoutParams params = new LayoutParams(size[0] , size[1]);
		Logger.d("RecommendedView" , "width,height:"+size[0]+","+size[1]);
		params.gravity = Gravity.CENTER;
		webView.setLayoutParams(params);
		webView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the app-info ratio when it is available, otherwise 0.9, against an Activity's content
	 * view or else the display: a ratio of 0.8 on a 1000x1500 area gives 800x1200.
	 */
	private int[] computeSize() {
        
		int adWidth = 100;
        int adHeight = 100;
        double sizeRatio = 0.9;
		AppInfo appInfo = jalvaTia.getAppInfo();
		if (appInfo != null && !appInfo.hasError()) {
			sizeRatio = appInfo.getSizetpl();
		}
		
		DisplayMetrics displayMetrics;
		
		if (context instanceof Activity)
		{
			
			View v = ((Activity) context).getWindow().findViewById(android.R.id.content);
			adWidth = (int)(v.getWidth() * sizeRatio);
            adHeight = (int)(v.getHeight() * sizeRatio);
		} else {
			displayMetrics = context.getResources().getDisplayMetrics();
			adWidth = (int)(displayMetrics.widthPixels * sizeRatio);
            adHeight = (int)(displayMetrics.heightPixels * sizeRatio);
		}
		
		return new int[]{adWidth , adHeight};
	}
	
	private void layoutProgressBar() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT ,
				LayoutParams.WRAP_CONTENT);
		
		params.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(params);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Children are cleared first, then the WebView is stopped and destroyed; the listener is told
	 * even when nothing was loaded.
	 */
	public void destroy() {
		this.removeAllViews();
		
		if(webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		
		if(progressBar != null) {
			progressBar = null;
		}
		
		this.setVisibility(View.GONE);
		
		if(adListener != null)
			adListener.onDismissScreen();
	}
	
	public void loadAd(RecommendedRequest recommendedRequest) {
		// Below API 10 no request is sent; a failure is posted only when a listener is set.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			if (adListener != null) {
	        	handler.post( new RecommendedViewFailureRunnable(this));
	        }
			return;
		}
		
		// The WebView and progress bar are built before the request, so the progress bar shows
		// while it runs.
		createWebView();
		jalvaTia.request(recommendedRequest, "GET", new RecommendedRequestListener(this));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	
    	Logger.d("RecommendedView" , "onConfigurationChanged");
    	
    	// A built panel is destroyed on any configuration change, which also notifies
    	// onDismissScreen; nothing is reloaded here.
    	if(webView != null) {
    		destroy();
    	}
    }
	
	public void setAdListener(AdListener adListener) {
	    this.adListener = adListener;
	}
}
