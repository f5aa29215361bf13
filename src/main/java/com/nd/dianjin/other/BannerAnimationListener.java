package com.nd.dianjin.other;

import android.view.animation.Animation;

import com.nd.dianjin.OfferBanner;

/**
 * 转场动画进行时 OfferBanner 拦截触摸和按键
 */
public class BannerAnimationListener implements Animation.AnimationListener {

    private final OfferBanner banner;

    public BannerAnimationListener(OfferBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        banner.mIsHandleTouchEvent = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        banner.mIsHandleTouchEvent = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
