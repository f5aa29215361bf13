package com.nd.dianjin.other;

import android.content.Context;

import java.io.Closeable;
import java.io.File;

public class FileUtils {

    /**
     * 下载地址对应的 APK 文件
     */
    public static File getDownloadFile(Context context, String url) {
        return new File(AppConfig.getInstance().getDownloadPath(context), StorageUtils.getApkFileName(url));
    }

    public static void deleteDownloadedFile(Context context, String url) {
        File file = getDownloadFile(context, url);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void touch(String path) {
        new File(path).setLastModified(System.currentTimeMillis());
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
