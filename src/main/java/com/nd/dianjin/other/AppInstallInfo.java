/*
 * Defines the states an app can be in while installing or downloading, plus three static int codes
 * that start at -1.
 */
package com.nd.dianjin.other;

/**
 * 应用安装信息
 */
public class AppInstallInfo {

    // 应用安装状态
    public enum AppInstallState {
        APP_NOT_INSTALLED, APP_INSTALLED, APP_CAN_UPDATE, APP_DOWNLOAD_PAUSE, APP_DOWNLOADING, APP_DOWNLOADED_NOT_INSTALL, APP_DOWNLOAD_WAITING;
    }

    public static int stateCodeA = -1;
    public static int stateCodeB = -1;
    public static int stateCodeC = -1;

}
