package com.nd.dianjin.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * OfferBanner 的四种转场动画（进入、退出各一）
 */
public class AnimationFactory {

    private static final int DURATION = 500;

    public static AnimationSet fadeIn(Context context) {
        return set(new AlphaAnimation(0f, 1f));
    }

    public static AnimationSet fadeOut(Context context) {
        return set(new AlphaAnimation(1f, 0f));
    }

    /** 从远处放大进入 */
    public static AnimationSet hyperspaceIn(Context context) {
        return set(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f), new AlphaAnimation(0f, 1f));
    }

    /** 放大并淡出 */
    public static AnimationSet hyperspaceOut(Context context) {
        return set(new ScaleAnimation(1f, 1.6f, 1f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f), new AlphaAnimation(1f, 0f));
    }

    /** 从右边推入 */
    public static AnimationSet pushLeftIn(Context context) {
        return set(move(1f, 0f, 0f, 0f));
    }

    /** 向左边推出 */
    public static AnimationSet pushLeftOut(Context context) {
        return set(move(0f, -1f, 0f, 0f));
    }

    /** 从下边推入 */
    public static AnimationSet pushUpIn(Context context) {
        return set(move(0f, 0f, 1f, 0f));
    }

    /** 向上边推出 */
    public static AnimationSet pushUpOut(Context context) {
        return set(move(0f, 0f, 0f, -1f));
    }

    private static Animation move(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
    }

    private static AnimationSet set(Animation... animations) {
        AnimationSet set = new AnimationSet(true);
        for (Animation animation : animations) {
            set.addAnimation(animation);
        }
        set.setDuration(DURATION);
        return set;
    }
}
