package com.nd.dianjin.other;

import android.os.Handler;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;

/**
 * 广告页载入后显示广告条；载入失败告诉监听器
 */
public class BannerWebViewListener implements WebViewListener {

    private final AdBanner banner;

    public BannerWebViewListener(AdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onPageLoaded(String url) {
        Handler handler = AdBanner.getMessageHandler(banner);
        if (handler != null) {
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onPageFailed(int errorCode, String description) {
        AdBannerListener listener = AdBanner.getListener(banner);
        if (listener != null) {
            listener.onReceiveFailed();
        }
    }
}
