package com.nd.dianjin.other;

import com.nd.dianjin.activity.OfferAppActivity;

public class OfferAppResumeRunnable implements Runnable {

    private final OfferAppActivity activity;

    public OfferAppResumeRunnable(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 回到积分墙时按最新的安装/下载状态重画两页
        OfferAppActivity.accessEssentialPage(activity).notifyDataChanged();
        OfferAppActivity.accessFeaturedPage(activity).notifyDataChanged();
    }
}
