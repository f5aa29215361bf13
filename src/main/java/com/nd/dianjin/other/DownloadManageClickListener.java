package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

public class DownloadManageClickListener implements View.OnClickListener {

    private final OfferAppActivity activity;

    public DownloadManageClickListener(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
