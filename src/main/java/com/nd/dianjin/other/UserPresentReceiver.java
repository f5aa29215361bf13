package com.nd.dianjin.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.dianjin.OfferBanner;

public class UserPresentReceiver extends BroadcastReceiver {

    private final OfferBanner banner;

    public UserPresentReceiver(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
