package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

/**
 * 标题栏按钮：返回、下载管理、菜单，背景取自风格主题
 */
public class TitleBarButtonFactory {

    public enum ButtonType {
        BACK, DOWNLOAD_EDIT, MENU
    }

    public static Button createButton(ButtonType type, OfferWallStyle style) {
        Context context = DianJinPlatform.sContext;
        OfferWallTheme theme = ResourceHelper.getStyleConfig(style);
        ButtonBuilder builder = new ButtonBuilder(context).setTextColor(Color.WHITE).setTextSize(14)
                .setGravity(Gravity.CENTER).setFocusable(false);
        // 标题栏按钮只有34dp高：不用主题按钮的内边距，文字才放得下
        builder.getButton().setPadding(0, 0, 0, 0);
        if (type == ButtonType.BACK) {
            // 返回键放在标题栏左侧、垂直居中
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DensityUtil.dipToPx(context, 60), DensityUtil.dipToPx(context, 34));
            params.leftMargin = DensityUtil.dipToPx(context, 6);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            return builder.setLayoutParams(params)
                    .setBackgroundImages(theme.getBtImage(), theme.getBtClickImage()).getButton();
        }
        return builder.setBackgroundImages(theme.getDownloadManagerImage(),
                theme.getDownloadManagerClickImage()).getButton();
    }
}
