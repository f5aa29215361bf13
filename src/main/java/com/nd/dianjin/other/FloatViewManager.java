package com.nd.dianjin.other;

import android.content.Context;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

/**
 * 点金悬浮窗的管理：风格、初始位置、显示和隐藏
 */
public class FloatViewManager {

    private static FloatViewManager instance;

    private final Context context;
    private OfferWallStyle style = OfferWallStyle.ORANGE;
    private int initialX = -1;
    private int initialY = -1;
    private boolean visible;

    private FloatViewManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized static FloatViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewManager(context);
        }
        return instance;
    }

    /**
     * 初始化时不显示悬浮窗
     */
    public void init() {
        visible = false;
    }

    public void setOfferWallStyle(OfferWallStyle style) {
        this.style = style;
    }

    public void setInitialPosition(int x, int y) {
        initialX = x;
        initialY = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void destroy() {
        setVisible(false);
        synchronized (FloatViewManager.class) {
            instance = null;
        }
    }
}
