package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.ui.widget.BannerView;

public class BannerHandler2 extends Handler {

    private final BannerView owner;

    public BannerHandler2(BannerView owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }
}
