package com.nd.dianjin.other;

import android.content.Context;
import android.view.View;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.Oriention;
import com.nd.dianjin.ui.widget.floatview.FloatView;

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
    private FloatView floatView;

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

    /**
     * 显示时把悬浮图标放到窗口上（点击打开积分墙），隐藏时从窗口移除
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible && floatView == null) {
            floatView = new FloatView(context);
            floatView.setImageDrawable(ResourceHelper.loadDrawable(context, "dianjin_logo.png"));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DianJinPlatform.showOfferWall(context, Oriention.SENSOR, style);
                }
            });
            floatView.addToWindow();
            if (initialX >= 0 && initialY >= 0) {
                floatView.setPosition(initialX, initialY);
            }
        } else if (!visible && floatView != null) {
            floatView.removeFromWindow();
            floatView = null;
        }
    }

    public void destroy() {
        setVisible(false);
        synchronized (FloatViewManager.class) {
            instance = null;
        }
    }
}
