package com.nd.dianjin.other;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.webservice.WebServiceListener;

public class AppInfoCallback extends WebServiceListener<AppListResponse> {

    private final OfferBanner banner;

    public AppInfoCallback(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onResponse(int resultCode, AppListResponse result) {
    }
}
