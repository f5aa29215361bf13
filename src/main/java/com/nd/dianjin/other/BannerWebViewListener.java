package com.nd.dianjin.other;

import com.nd.dianjin.AdBanner;

public class BannerWebViewListener implements WebViewListener {

    private final AdBanner banner;

    public BannerWebViewListener(AdBanner banner) {
        this.banner = banner;
    }
}
