package com.nd.dianjin.other;

import com.nd.dianjin.AdBanner;

public class BannerAdCallback implements AdManager.AdCallback {

    private final AdBanner banner;

    public BannerAdCallback(AdBanner banner) {
        this.banner = banner;
    }
}
