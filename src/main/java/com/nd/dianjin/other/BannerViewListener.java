package com.nd.dianjin.other;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.ui.widget.BannerView;

/**
 * 遮罩显示时暂停轮播，遮罩收起后隔一个轮播间隔再播下一个
 */
public class BannerViewListener implements BannerView.BannerListener {

    private final OfferBanner banner;

    public BannerViewListener(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onShow() {
        banner.stopPlay();
    }

    @Override
    public void onHide() {
        banner.playDelayed(banner.mRefreshInterval);
    }
}
