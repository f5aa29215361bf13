package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.OfferBanner;

public class PlayHandler extends Handler {

    private final OfferBanner owner;

    public PlayHandler(OfferBanner owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }
}
