package com.nd.dianjin.other;

import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

public class ViewFactory {

    public enum ViewType {
        APPSUMMARY, OFFERWALL_ITEM_APPNAME, REMAIN_FILE_SIZE
    }

    public static TextView createView(ViewType type) {
        return new TextView(DianJinPlatform.sContext);
    }
}
