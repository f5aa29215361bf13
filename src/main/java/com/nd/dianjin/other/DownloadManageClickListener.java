package com.nd.dianjin.other;

import android.content.Intent;
import android.view.View;

import com.nd.dianjin.activity.DownloadManageActivity;
import com.nd.dianjin.activity.OfferAppActivity;

/**
 * 积分墙的“下载管理”按钮：以积分墙的风格和朝向打开下载管理
 */
public class DownloadManageClickListener implements View.OnClickListener {

    private final OfferAppActivity activity;

    public DownloadManageClickListener(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DownloadManageActivity.class);
        intent.putExtra("style", OfferAppActivity.accessStyle(activity).ordinal());
        intent.putExtra("oriention", OfferAppActivity.accessOrientation(activity));
        activity.startActivity(intent);
    }
}
