package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.dianjin.ui.widget.BannerView;

/**
 * BannerView 的遮罩消息：1 收起遮罩并通知监听器
 */
public class BannerOverlayHandler extends Handler {

    private final BannerView view;

    public BannerOverlayHandler(BannerView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            view.hideOverlay();
            BannerView.getListener(view).onHide();
        }
    }
}
