package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.nd.dianjin.other.AppBean;

/**
 * 详情页的下载操作栏
 */
public class DetailActionBar extends LinearLayout {

    public DetailActionBar(Context context) {
        super(context);
    }

    public void refreshByAppBean(AppBean appBean) {
    }

    public void setProgress(float progress) {
    }
}
