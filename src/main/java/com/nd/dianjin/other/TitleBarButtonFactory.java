package com.nd.dianjin.other;

import android.widget.Button;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

public class TitleBarButtonFactory {

    public enum ButtonType {
        BACK, DOWNLOAD_EDIT, MENU
    }

    public static Button createButton(ButtonType type, OfferWallStyle style) {
        return new Button(DianJinPlatform.sContext);
    }
}
