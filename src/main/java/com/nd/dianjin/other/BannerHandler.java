package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationSet;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;
import com.nd.dianjin.view.ad.AdWebView;

/**
 * AdBanner 的消息：101 载入（刷新）广告页，102 广告页已载入，带动画显示并通知监听器，103 暂停刷新
 */
public class BannerHandler extends Handler {

    private final AdBanner banner;

    public BannerHandler(AdBanner banner) {
        super(Looper.getMainLooper());
        this.banner = banner;
    }

    @Override
    public void handleMessage(Message msg) {
        AdWebView webView = AdBanner.getWebView(banner);
        if (webView == null) {
            return;
        }
        switch (msg.what) {
        case 101:
            AdBanner.setLoadPending(banner, false);
            webView.loadAd();
            break;
        case 102:
            if (AdBanner.getState(banner) == 0) {
                AdBanner.setState(banner, 1);
                webView.setVisibility(View.VISIBLE);
                AnimationSet animationSet = AdBanner.getAnimationSet(banner);
                if (animationSet != null) {
                    webView.startAnimation(animationSet);
                }
            }
            AdBannerListener listener = AdBanner.getListener(banner);
            if (listener != null) {
                listener.onReceiveSucceed();
            }
            break;
        case 103:
            removeMessages(101);
            break;
        default:
            break;
        }
    }
}
