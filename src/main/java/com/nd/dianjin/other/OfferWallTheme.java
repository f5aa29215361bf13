/*
 * Holds the image resource names and accent color that skin the offer wall. applyStyle picks one
 * of four preset methods, and each preset sets every image field and the color. The public setters
 * let a caller override single entries, but only after applyStyle, since a later applyStyle
 * overwrites them all. Names ending in ".9.png" are Android nine-patch images that stretch; the
 * others are plain bitmaps. The Primary, Secondary and StateImageFormat getters are aliases that
 * read the same fields as the plain getters.
 */
package com.nd.dianjin.other;

import android.graphics.Color;

import com.nd.dianjin.DianJinPlatform;

/**
 * 主题
 * 
 */
public class OfferWallTheme {

	/**
	 * Image file names are stored as plain strings; they stay null until applyStyle or a setter
	 * assigns them.
	 */
	private String navbarImage;
	private String progressStateImage;
	private String btImage;
	private String btClickImage;
	private String downloadManagerImage;
	private String downloadManagerClickImage;
	private String indicatorImage;
	private String buttonImage;
	private String buttonClickImage;
	/**
	 * Each preset gives the Normal and Pressed button fields the same names as the button and
	 * button-click fields.
	 */
	private String buttonNormalImage;
	private String buttonPressedImage;

	public String getProgressStateImage() {
		return progressStateImage;
	}

	public void setProgressStateImage(String progressStateImage) {
		this.progressStateImage = progressStateImage;
	}

	/**
	 * Read by the secondary-button getters: commonButtonImage serves as the normal state,
	 * commonButtonPressImage as pressed, and installedImage as disabled.
	 */
	private String commonButtonImage;
	private String commonButtonPressImage;
	private String commonButtonNormalImage;
	private String commonButtonPressedImage;
	private String installedImage;
	private String bigButtonBackground;
	private String bigButtonBackgroundClick;
	private String bigButtonDisabledBackground;
	private String appDetailImage;
	private String appDetailClickImage;
	
	/**
	 * Returned by both getColor and getProgressColor; it is 0 until a preset or setColor assigns
	 * it.
	 */
	private int color;

	/**
	 * An unknown style hits the default branch and leaves every field unchanged, so a fresh theme
	 * keeps null names and color 0.
	 */
	public void applyStyle(DianJinPlatform.OfferWallStyle style) {
		switch (style) {
		case BLUE:
			applyBlueStyle();
			break;
		case BROWN:
			applyBrownStyle();
			break;
		case PINK:
			applyPinkStyle();
			break;
		case ORANGE:
			applyOrangeStyle();
			break;
		default:
			break;
		}
	}

	/**
	 * All four preset methods set the same 22 values, so switching style always replaces the whole
	 * set and never leaves part of an older style behind.
	 */
	private void applyBlueStyle() {
		setNavbarImage("dianjin_navbar_blue.png");
		setBtImage("dianjin_bt_blue.9.png");
		setBtClickImage("dianjin_bt_blue_click.9.png");
		
		setDownloadManagerImage("dianjin_bt_download_manager_blue.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_blue_click.png");
		setIndicatorImage("dianjin_indicator_blue.png");

		setButtonImage("dianjin_button_blue.9.png");
		setButtonClickImage("dianjin_button_blue_click.9.png");

		setButtonNormalImage("dianjin_button_blue.9.png");
		setButtonPressedImage("dianjin_button_blue_click.9.png");

		setInstalledImage("dianjin_installed.9.png");

		setCommonButtonImage("dianjin_common_blue.9.png");
		setCommonButtonPressImage("dianjin_common_blue_press.9.png");

		setCommonButtonNormalImage("dianjin_common_blue.9.png");
		setCommonButtonPressedImage("dianjin_common_blue_press.9.png");

		setBigButtonBackground("dianjin_big_button_background_blue.png");
		setBigButtonBackgroundClick("dianjin_big_button_background_click_blue.png");
		// All four presets share the same disabled big-button image and the same two app-detail
		// images; only the rest varies by style.
		setBigButtonDisabledBackground("dianjin_big_button_disenable_background.png");
		
		// parseColor adds full opacity to a six-digit hex, so "#1f91f8" becomes 0xFF1F91F8.
		setColor(Color.parseColor("#1f91f8"));
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		// The %s is a format placeholder, so formatting the value with 2 would give
		// "dianjin_blue_progress_state2.png"; getStateImageFormat returns this pattern
		// unformatted.
		setProgressStateImage("dianjin_blue_progress_state%s.png");
	}

	private void applyBrownStyle() {
		setNavbarImage("dianjin_navbar_brown.png");
		setBtImage("dianjin_bt_brown.9.png");
		setBtClickImage("dianjin_bt_brown_click.9.png");
		
		setDownloadManagerImage("dianjin_bt_download_manager_brown.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_brown_click.png");
		setIndicatorImage("dianjin_indicator_brown.png");

		setButtonImage("dianjin_button_brown.9.png");
		setButtonClickImage("dianjin_button_brown_click.9.png");

		setButtonNormalImage("dianjin_button_brown.9.png");
		setButtonPressedImage("dianjin_button_brown_click.9.png");

		setInstalledImage("dianjin_common_bt_press.9.png");

		setCommonButtonImage("dianjin_common_brown.9.png");
		setCommonButtonPressImage("dianjin_common_brown_click.9.png");

		setCommonButtonNormalImage("dianjin_common_brown.9.png");
		setCommonButtonPressedImage("dianjin_common_brown_click.9.png");

		setBigButtonBackground("dianjin_big_button_background_brown.png");
		setBigButtonBackgroundClick("dianjin_big_button_background_click_brown.png");
		setBigButtonDisabledBackground("dianjin_big_button_disenable_background.png");
		
		// "#bc7e2c" is parsed to the opaque value 0xFFBC7E2C.
		setColor(Color.parseColor("#bc7e2c"));
		
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateImage("dianjin_brown_progress_state%s.png");
	}

	private void applyOrangeStyle() {
		setNavbarImage("dianjin_navbar_orange.png");
		setBtImage("dianjin_bt_orange.9.png");
		setBtClickImage("dianjin_bt_orange_click.9.png");
		
		setDownloadManagerImage("dianjin_bt_download_manager_orange.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_orange_click.png");
		setIndicatorImage("dianjin_indicator_green.png");

		setButtonImage("dianjin_button_orange.9.png");
		setButtonClickImage("dianjin_button_orange_click.9.png");

		setButtonNormalImage("dianjin_button_orange.9.png");
		setButtonPressedImage("dianjin_button_orange_click.9.png");

		setInstalledImage("dianjin_orange_install_disable.9.png");

		setCommonButtonImage("dianjin_orange_install_normal.9.png");
		setCommonButtonPressImage("dianjin_orange_install_press.9.png");

		setCommonButtonNormalImage("dianjin_orange_install_normal.png");
		setCommonButtonPressedImage("dianjin_orange_install_press.9.png");

		setBigButtonBackground("dianjin_big_button_background_orange.png");
		setBigButtonBackgroundClick("dianjin_big_button_background_click_orange.png");
		setBigButtonDisabledBackground("dianjin_big_button_disenable_background.png");
		
		// Color.rgb always sets alpha to 255, so (116, 175, 37) becomes 0xFF74AF25.
		setColor(Color.rgb(116, 175, 37));
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateImage("dianjin_orange_progress_state%s.png");
	}

	private void applyPinkStyle() {
		setNavbarImage("dianjin_navbar_pink.png");
		setBtImage("dianjin_bt_pink.9.png");
		setBtClickImage("dianjin_bt_pink_click.png");
		
		setDownloadManagerImage("dianjin_bt_download_manager_rosy.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_rosy_click.png");
		setIndicatorImage("dianjin_indicator_pink.png");

		setButtonImage("dianjin_button_rosy.9.png");
		setButtonClickImage("dianjin_button_rosy_click.9.png");

		setButtonNormalImage("dianjin_button_rosy.9.png");
		setButtonPressedImage("dianjin_button_rosy_click.9.png");

		setInstalledImage("dianjin_installed.9.png");

		setCommonButtonImage("dianjin_common_pink.9.png");
		setCommonButtonPressImage("dianjin_common_pink_click.9.png");

		setCommonButtonNormalImage("dianjin_common_pink.9.png");
		setCommonButtonPressedImage("dianjin_common_pink_click.9.png");

		setBigButtonBackground("dianjin_big_button_background_pink.png");
		setBigButtonBackgroundClick("dianjin_big_button_background_click_pink.png");
		setBigButtonDisabledBackground("dianjin_big_button_disenable_background.png");
		
		// "#e45580" is parsed to the opaque value 0xFFE45580.
		setColor(Color.parseColor("#e45580"));

		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateImage("dianjin_pink_progress_state%s.png");
	}

	public String getNavbarImage() {
		return navbarImage;
	}

	public void setNavbarImage(String navbarImage) {
		this.navbarImage = navbarImage;
	}

	public String getBigButtonBackgroundClick() {
		return bigButtonBackgroundClick;
	}

	public String getBigButtonBackground() {
		return bigButtonBackground;
	}

	public void setBtClickImage(String btClickImage) {
		this.btClickImage = btClickImage;
	}

	public void setBtImage(String btImage) {
		this.btImage = btImage;
	}

	public void setDownloadManagerImage(String downloadManagerImage) {
		this.downloadManagerImage = downloadManagerImage;
	}

	public void setDownloadManagerClickImage(String downloadManagerClickImage) {
		this.downloadManagerClickImage = downloadManagerClickImage;
	}

	public String getIndicatorImage() {
		return indicatorImage;
	}

	public void setIndicatorImage(String indicatorImage) {
		this.indicatorImage = indicatorImage;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getButtonImage() {
		return buttonImage;
	}

	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}

	public void setButtonNormalImage(String buttonNormalImage) {
		this.buttonNormalImage = buttonNormalImage;
	}

	public String getButtonClickImage() {
		return buttonClickImage;
	}

	public void setButtonClickImage(String buttonClickImage) {
		this.buttonClickImage = buttonClickImage;
	}

	public void setButtonPressedImage(String buttonPressedImage) {
		this.buttonPressedImage = buttonPressedImage;
	}

	public String getCommonButtonImage() {
		return commonButtonImage;
	}

	public void setCommonButtonImage(String commonButtonImage) {
		this.commonButtonImage = commonButtonImage;
	}

	public String getCommonButtonPressImage() {
		return commonButtonPressImage;
	}

	public void setCommonButtonPressImage(String commonButtonPressImage) {
		this.commonButtonPressImage = commonButtonPressImage;
	}

	public void setCommonButtonNormalImage(String commonButtonNormalImage) {
		this.commonButtonNormalImage = commonButtonNormalImage;
	}

	public void setCommonButtonPressedImage(String commonButtonPressedImage) {
		this.commonButtonPressedImage = commonButtonPressedImage;
	}

	public String getInstalledImage() {
		return installedImage;
	}

	public void setInstalledImage(String installedImage) {
		this.installedImage = installedImage;
	}

	public void setBigButtonBackground(String bigButtonBackground) {
		this.bigButtonBackground = bigButtonBackground;
	}

	public void setBigButtonBackgroundClick(String bigButtonBackgroundClick) {
		this.bigButtonBackgroundClick = bigButtonBackgroundClick;
	}

	public void setBigButtonDisabledBackground(String bigButtonDisabledBackground) {
		this.bigButtonDisabledBackground = bigButtonDisabledBackground;
	}

	public String getAppDetailImage() {
		return appDetailImage;
	}

	public void setAppDetailImage(String appDetailImage) {
		this.appDetailImage = appDetailImage;
	}

	public String getBigButtonDisabledBackground() {
		return bigButtonDisabledBackground;
	}

	public String getAppDetailClickImage() {
		return appDetailClickImage;
	}

	public void setAppDetailClickImage(String appDetailClickImage) {
		this.appDetailClickImage = appDetailClickImage;
	}

	/**
	 * The three primary-button getters return the big-button fields: the click image for pressed,
	 * the background for normal and the disabled background for disabled.
	 */
	public String getPrimaryButtonPressed() {
		return bigButtonBackgroundClick;
	}

	public String getPrimaryButtonNormal() {
		return bigButtonBackground;
	}

	public String getPrimaryButtonDisabled() {
		return bigButtonDisabledBackground;
	}

	/**
	 * The secondary pressed image is commonButtonPressImage, not commonButtonPressedImage, so a
	 * setter call changes only the getter that reads its own field.
	 */
	public String getSecondaryButtonPressed() {
		return commonButtonPressImage;
	}

	public String getSecondaryButtonNormal() {
		return commonButtonImage;
	}

	/**
	 * The disabled secondary state reuses installedImage, so changing the installed image also
	 * changes this result.
	 */
	public String getSecondaryButtonDisabled() {
		return installedImage;
	}

	/**
	 * Returns the raw pattern that still holds its %s placeholder, not a finished file name.
	 */
	public String getStateImageFormat() {
		return progressStateImage;
	}

	public String getBtImage() {
		return btImage;
	}

	public String getBtClickImage() {
		return btClickImage;
	}

	public String getDownloadManagerImage() {
		return downloadManagerImage;
	}

	public String getDownloadManagerClickImage() {
		return downloadManagerClickImage;
	}

	public String getButtonNormalImage() {
		return buttonNormalImage;
	}

	public String getButtonPressedImage() {
		return buttonPressedImage;
	}

	public String getCommonButtonNormalImage() {
		return commonButtonNormalImage;
	}

	public String getCommonButtonPressedImage() {
		return commonButtonPressedImage;
	}

	/**
	 * Same field as getColor, so progress drawing always uses the theme's accent color.
	 */
	public int getProgressColor() {
		return color;
	}

}
