package com.nd.dianjin.other;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.webservice.WebServiceListener;

/**
 * OfferBanner 的应用列表到达：成功立即播放，失败隔一个轮播间隔再试
 */
public class AppInfoCallback extends WebServiceListener<AppListResponse> {

    private final OfferBanner banner;

    public AppInfoCallback(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onResponse(int resultCode, AppListResponse result) {
        banner.playDelayed(resultCode == 0 ? 0 : banner.mRefreshInterval);
    }
}
