package com.nd.dianjin.other;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.ui.widget.BannerView;

public class BannerViewListener implements BannerView.BannerListener {

    private final OfferBanner banner;

    public BannerViewListener(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
