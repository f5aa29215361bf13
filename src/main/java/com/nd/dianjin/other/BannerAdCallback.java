package com.nd.dianjin.other;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;

/**
 * 广告到达：建好广告条的网页和动画，窗口有焦点时马上载入广告页，否则等拿到焦点时再载入
 */
public class BannerAdCallback implements AdManager.AdCallback {

    private final AdBanner banner;

    public BannerAdCallback(AdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAdReceived(String adId, String url) {
        AdBanner.setAdUnitId(banner, adId);
        AdBanner.attachWebView(banner);
        AdBanner.prepareAnimations(banner);
        AdBanner.getWebView(banner).setAdUrl(url);
        if (AdBanner.isWindowFocused(banner)) {
            AdBanner.getMessageHandler(banner).sendEmptyMessage(101);
        } else {
            AdBanner.setLoadPending(banner, true);
        }
    }

    @Override
    public void onAdFailed() {
        AdBannerListener listener = AdBanner.getListener(banner);
        if (listener != null) {
            listener.onReceiveFailed();
        }
    }
}
