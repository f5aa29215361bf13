package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.dianjin.DianJinPlatform;

import java.io.File;

/**
 * 点金平台的配置：应用ID、密钥、渠道，以及下载服务和广播用到的名称
 */
public class AppConfig {

    /** 点金服务器 */
    public static final String SERVER = "http://offers.example/dianjin/";

    private static final String PREFS = "dianjin_config";

    private static AppConfig instance;

    public int appId;
    public String appKey;
    public String channel = "0";
    public String publicKey;
    /** 宿主应用包名，也是发给 DownloadService 的 Intent 的 action */
    public String packageName;
    /** 下载状态广播的 action */
    public String downloadAction;
    /** DownloadStore 保存的文件名 */
    public String downloadListFile = "dianjin_download_list";

    public synchronized static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        Context context = DianJinPlatform.sContext;
        if (instance.packageName == null && context != null) {
            instance.packageName = context.getPackageName();
            instance.downloadAction = instance.packageName + ".dianjin.DOWNLOAD";
            if (instance.appKey == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                instance.appId = prefs.getInt("appId", 0);
                instance.appKey = prefs.getString("appKey", null);
                instance.channel = prefs.getString("channel", instance.channel);
            }
        }
        return instance;
    }

    /**
     * 保存应用ID、密钥和渠道，供没有调用 initialize 的进程（服务重启、安装广播）使用
     */
    public void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("appId", appId)
                .putString("appKey", appKey).putString("channel", channel).apply();
    }

    /**
     * APK 下载目录
     */
    public String getDownloadPath(Context context) {
        File dir = context.getExternalFilesDir("dianjin_download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "dianjin_download");
        }
        return dir.getAbsolutePath();
    }
}
