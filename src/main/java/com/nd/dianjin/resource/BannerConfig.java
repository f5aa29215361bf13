package com.nd.dianjin.resource;

import android.graphics.Color;

import com.nd.dianjin.OfferBanner.OfferBannerStyle;

/**
 * OfferBanner 的样式配置
 */
public class BannerConfig {

    public static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(2, 157, 252);

    private OfferBannerStyle bannerStyle = OfferBannerStyle.BLUE;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int nameColor = Color.WHITE;
    private int detailColor = Color.WHITE;
    private int overlayColor = 0xCC000000;

    public OfferBannerStyle getBannerStyle() {
        return bannerStyle;
    }

    public void setBannerStyle(OfferBannerStyle bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    public int getDetailColor() {
        return detailColor;
    }

    public void setDetailColor(int detailColor) {
        this.detailColor = detailColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }
}
