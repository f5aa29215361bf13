package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 已安装应用的查询和下载完成后的安装
 */
public class InstallHelper {

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 已安装的版本低于积分墙上的版本
     */
    public static boolean isUpdateAvailable(Context context, AppBean bean) {
        PackageInfo info = getPackageInfo(context, bean.getPackageName());
        return info != null && compareVersions(info.versionName, bean.getVersion()) < 0;
    }

    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parseInt(left[i]) : 0;
            int r = i < right.length ? parseInt(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 打开系统安装器安装下载好的 APK；文件不存在时返回 false
     */
    public static boolean installDownloadedApk(Context context, String url) {
        File file = FileUtils.getDownloadFile(context, url);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ApkProvider.getUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    public static void onPackageAdded(Context context, String packageName) {
        refreshListed(context, packageName);
    }

    public static void onPackageRemoved(Context context, String packageName) {
        refreshListed(context, packageName);
    }

    /**
     * 更新列表中这个包的应用状态；下载队列中的应用由 PackageChangedBroadcastReceiver 自己处理
     */
    private static void refreshListed(Context context, String packageName) {
        for (int i = 0; i < 3; i++) {
            for (AppBean bean : AppListManager.getAppList(i)) {
                if (bean.getPackageName().equals(packageName)
                        && DownloadStore.getInstance().getDownloadBeanByUrl(bean.getDownloadUrl()) == null) {
                    AppListManager.updateAppState(context, bean);
                }
            }
        }
    }

    public static long getActivationTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null && info.firstInstallTime > 0 ? info.firstInstallTime : System.currentTimeMillis();
    }

    /**
     * 下载完成：打开安装器
     */
    public static void notifyDownloaded(Context context, String url) {
        installDownloadedApk(context, url);
    }
}
