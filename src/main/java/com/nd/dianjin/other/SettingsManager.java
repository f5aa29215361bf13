/*
 * A process-wide settings object that reads download and install preferences from the "app_cache"
 * shared preferences. The first getInstance call builds it and loads the values into fields.
 * Defaults are false for wifi-only download, true for update notifications and true for deleting
 * the APK after install. isDeleteApkAfterInstalled rereads preferences on every call, while
 * isDownloadWithWifi returns the value cached at construction.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 软件设置管理类
 *
 */
public final class SettingsManager {
    private static SettingsManager instance;
    private Context context;
    private boolean downloadWithWifi = false;
    private boolean notifyAppUpdate;
    private boolean deleteApkAfterInstall = false;
    private boolean defaultFlag = true;

    /**
     * 构造函数 设为private 外部不可构造 {@link #getInstance(Context)}
     *
     * @param context
     */
    private SettingsManager(Context context) {
        super();
        // The context from the first getInstance call is kept for the lifetime of the instance.
        this.context = context;
        loadSettings();
    }

    /**
     * 获取软件设置的实例
     *
     * @param context
     * @return SettingsManager
     */
    public synchronized static SettingsManager getInstance(Context context) {
        // Later calls ignore their context argument once an instance exists.
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        downloadWithWifi = readDownloadWithWifi();
        notifyAppUpdate = readNotifyAppUpdate();
        // This field is a snapshot taken at construction; the public getter reads the preference
        // again each time.
        deleteApkAfterInstall = isDeleteApkAfterInstalled();
    }

    private boolean readDownloadWithWifi() {
        SharedPreferences cache = this.context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        return cache.getBoolean("R.id.download_with_wifi", false);
    }

    private boolean readNotifyAppUpdate() {
        SharedPreferences cache = this.context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        return cache.getBoolean("R.id.notification_app_update_switch", true);
    }

    /**
     * 是否安装完成后删除安装包
     */
    public boolean isDeleteApkAfterInstalled() {
        SharedPreferences cache = this.context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        return cache.getBoolean("R.id.delete_apkfile_after_installed", true);
    }

    public boolean isDownloadWithWifi() {
        return downloadWithWifi;
    }

}
