package com.nd.dianjin.other;

import android.view.animation.Animation;

import com.nd.dianjin.OfferBanner;

public class BannerAnimationListener implements Animation.AnimationListener {

    private final OfferBanner banner;

    public BannerAnimationListener(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
