package com.nd.dianjin.other;

import com.nd.dianjin.activity.OfferAppActivity;

public class OfferAppResumeRunnable implements Runnable {

    private final OfferAppActivity activity;

    public OfferAppResumeRunnable(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
