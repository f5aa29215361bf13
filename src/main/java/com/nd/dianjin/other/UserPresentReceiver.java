package com.nd.dianjin.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.dianjin.OfferBanner;

/**
 * 解锁屏幕后 OfferBanner 立即继续轮播
 */
public class UserPresentReceiver extends BroadcastReceiver {

    private final OfferBanner banner;

    public UserPresentReceiver(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            banner.playDelayed(0);
        }
    }
}
