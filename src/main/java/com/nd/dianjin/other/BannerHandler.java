package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.AdBanner;

public class BannerHandler extends Handler {

    private final AdBanner owner;

    public BannerHandler(AdBanner owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }
}
