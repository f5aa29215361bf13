/*
 * Checks external storage and derives APK file names; getExternalStoragePath returns null while
 * storage is not mounted.
 */
package com.nd.dianjin.other;

import android.os.Environment;

/**
 * 下载模块文件操作类
 */
public class StorageUtils {
  /**
   * 外存是否可用
   */
  public static boolean isExternalStorageAvailable() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static String getExternalStoragePath() {
    String path = null;
    if (isExternalStorageAvailable()) {
      path = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    return path;
  }

  public static String getApkFileName(String apkUrl) {
    String apkName = null;
    // The suffix test ignores case but the name keeps its case: ".../Game.APK" yields "Game.APK";
    // any other URL yields null.
    if (apkUrl.toLowerCase().endsWith(".apk")) {
      int start = apkUrl.lastIndexOf("/") + 1;
      int end = apkUrl.length();
      apkName = apkUrl.substring(start, end);
    }

    return apkName;
  }

}
