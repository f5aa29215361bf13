/*
 * Hosts a banner ad as a RelativeLayout sized from the screen's shorter side. Attaching to a
 * window starts loading: when AppConfig holds a non-empty app key, it builds a BannerHandler, asks
 * AdManager for an ad and registers a BannerAdCallback bound to this banner. Public static methods
 * take the banner as an argument, read and write its private fields, and trigger building of the
 * web view and animations. Window focus changes decide whether a refresh message is sent, and
 * detaching drops the references and sets AdManager.released.
 */
package com.nd.dianjin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.nd.dianjin.view.ad.AdWebView;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AdManager;
import com.nd.dianjin.other.BannerAdCallback;
import com.nd.dianjin.other.BannerHandler;
import com.nd.dianjin.other.BannerWebViewListener;
import com.nd.dianjin.other.BannerWebViewClient;
import com.nd.dianjin.other.SystemUtils;
import com.nd.dianjin.other.WebViewListener;
import com.nd.dianjin.other.AdWebViewClient;

public class AdBanner extends RelativeLayout {
    /**
     * Null until attachWebView runs, added invisible, and nulled again on detach, so anything
     * reading it through getWebView must expect null.
     */
    private AdWebView webView;
    /**
     * Created only by loadAd when an app key is set; while it is null the refresh and pause
     * senders silently do nothing.
     */
    private Handler messageHandler;
    private String adUnitId;

    private AnimationSet animationSet;

    private int state = 0;
    private boolean windowFocused = true;
    /**
     * Set true only through setLoadPending; a focus gain sends a refresh only while it is true,
     * and losing focus clears it.
     */
    private boolean loadPending = false;

    private AdBannerListener listener;

    public AdBanner(Context context) {
        super(context);
        applyLayoutParams();
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayoutParams();
    }

    /**
     * Outside code can set adUnitId, state and loadPending only through these static accessors,
     * each taking the banner explicitly.
     */
    public static void setAdUnitId(AdBanner banner, String adUnitId) {
        banner.adUnitId = adUnitId;
    }

    public static String getAdUnitId(AdBanner banner) {
        return banner.adUnitId;
    }

    public static Handler getMessageHandler(AdBanner banner) {
        return banner.messageHandler;
    }

    public static AdWebView getWebView(AdBanner banner) {
        return banner.webView;
    }

    public static AnimationSet getAnimationSet(AdBanner banner) {
        return banner.animationSet;
    }

    public static void setState(AdBanner banner, int state) {
        banner.state = state;
    }

    public static int getState(AdBanner banner) {
        return banner.state;
    }

    public static boolean isWindowFocused(AdBanner banner) {
        return banner.windowFocused;
    }

    public static void setLoadPending(AdBanner banner, boolean loadPending) {
        banner.loadPending = loadPending;
    }

    public static AdBannerListener getListener(AdBanner banner) {
        return banner.listener;
    }

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
    }

    private void applyLayoutParams() {
        ViewGroup.LayoutParams params = this.getParams();
        this.setLayoutParams(params);
    }

    private void loadAd() {
        // TextUtils.isEmpty covers both a null and an empty key; in that case no handler is made
        // and no ad is requested, so the banner stays empty.
        if (!TextUtils.isEmpty(AppConfig.getInstance().appKey)) {
            createMessageHandler();

            AdManager.getInstance().requestAd(getContext(), AppConfig.getInstance().appKey);
            AdManager.getInstance().setAdCallback(new BannerAdCallback(this));

        }

    }

    public static void attachWebView(AdBanner banner) {
        banner.addWebView();
    }

    private void addWebView() {
        setBackgroundColor(Color.TRANSPARENT);
        webView = createWebView();
        ViewGroup.LayoutParams params = this.getParams();
        this.addView(webView, params);
    }

    public static void prepareAnimations(AdBanner banner) {
        banner.createAnimations();
    }

    private void createAnimations() {
        // Each call replaces the previous set: the view grows from half size to 110% around its
        // centre while fading from half to full opacity, both over one second.
        animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);

        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.accelerate_interpolator));
        final AlphaAnimation alpha = new AlphaAnimation(0.5F, 1.0F);
        alpha.setDuration(1000);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alpha);
    }

    private AdWebView createWebView() {
        AdWebView webView = new AdWebView(getContext(), createWebViewListener(), createWebViewClient());
        webView.setVisibility(View.INVISIBLE);
        return webView;
    }

    private void createMessageHandler() {
        messageHandler = new BannerHandler(this);
    }

    private void sendRefreshMessage() {
        if (messageHandler != null) {
            // refresh the ad
            messageHandler.sendEmptyMessage(101);
        }
    }

    public static void pauseRefresh(AdBanner banner) {
        banner.sendPauseMessage();
    }

    private void sendPauseMessage() {
        if (messageHandler != null) {
            // pause refreshing
            messageHandler.sendEmptyMessage(103);
        }
    }

    private WebViewListener createWebViewListener() {
        return new BannerWebViewListener(this);
    }

    private AdWebViewClient createWebViewClient() {
        return new BannerWebViewClient(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach calls loadAd again, so re-adding a detached banner builds a fresh handler
        // and issues a new request when the key is set.
        loadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Fields are cleared before super runs; the web view stays a child of the layout, and only
        // the field reference is dropped.
        releaseResources();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        // A refresh on regaining focus needs both an ad unit id and a pending load, so a null
        // adUnitId skips it whatever loadPending holds.
        if (windowFocused) {
            if (adUnitId != null && loadPending) {
                sendRefreshMessage();
            }
        } else {
            loadPending = false;
        }
    }

    private void releaseResources() {
        if (adUnitId != null) {
            adUnitId = null;
        }
        if (messageHandler != null) {
            messageHandler = null;
        }
        if (webView != null) {
            webView = null;
        }
        if (animationSet != null) {
            animationSet = null;
        }
        AdManager.released = true;
    }

    protected ViewGroup.LayoutParams getParams() {
        Display display = SystemUtils.getDefaultDisplay2(getContext());
        int width = display.getWidth();
        int height = display.getHeight();
        // The shorter screen side is used as the width, so the banner keeps the same size when the
        // device rotates.
        if (width >= height) {
            width = height;
        }

        // Height follows a 320 by 50 ratio with integer division: a 1080x1920 display gives 1080
        // wide and 54000/320 = 168 high, and so does 1920x1080.
        return new ViewGroup.LayoutParams(width, width * 50 / 320);

    }
}
