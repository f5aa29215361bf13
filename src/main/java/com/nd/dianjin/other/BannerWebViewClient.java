package com.nd.dianjin.other;

import com.nd.dianjin.AdBanner;

public class BannerWebViewClient extends WebViewClient2 {

    private final AdBanner banner;

    public BannerWebViewClient(AdBanner banner) {
        this.banner = banner;
    }
}
