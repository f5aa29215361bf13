package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

/**
 * 列表行与下载条中的文字视图
 */
public class ViewFactory {

    public enum ViewType {
        APPSUMMARY, OFFERWALL_ITEM_APPNAME, REMAIN_FILE_SIZE
    }

    public static TextView createView(ViewType type) {
        Context context = DianJinPlatform.sContext;
        TextView view = new TextView(context);
        if (type == ViewType.OFFERWALL_ITEM_APPNAME) {
            view.setTextSize(12);
            view.setTextColor(Color.BLACK);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            // 应用名在行内的位置由调用者补充规则，这里先给出带边距的 RelativeLayout 参数
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dipToPx(context, 6.67f);
            params.topMargin = DensityUtil.dipToPx(context, 4);
            view.setLayoutParams(params);
        } else {
            view.setTextSize(9);
            view.setTextColor(Color.parseColor("#666666"));
        }
        return view;
    }
}
