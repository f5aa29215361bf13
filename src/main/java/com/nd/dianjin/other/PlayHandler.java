package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.dianjin.OfferBanner;

/**
 * OfferBanner 的轮播消息：1 播放下一个
 */
public class PlayHandler extends Handler {

    private final OfferBanner banner;

    public PlayHandler(OfferBanner banner) {
        super(Looper.getMainLooper());
        this.banner = banner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            banner.playNext();
        }
    }
}
