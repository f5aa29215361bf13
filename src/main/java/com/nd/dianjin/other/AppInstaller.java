package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;

import com.nd.dianjin.appdownload.DownloadService;

/**
 * 通过 DownloadService 控制 APK 下载
 */
public class AppInstaller {

    /**
     * 下载（或重新下载）应用
     */
    public static void install(Context context, AppBean bean) {
        DownloadStore.getInstance().addDownloadBean(bean);
        DownloadStore.getInstance().save();
        send(context, 6, bean.getDownloadUrl(), bean.getName());
    }

    /**
     * 继续暂停的下载
     */
    public static void resume(Context context, AppBean bean) {
        if (DownloadStore.getInstance().getDownloadBeanByUrl(bean.getDownloadUrl()) == null) {
            DownloadStore.getInstance().addDownloadBean(bean);
            DownloadStore.getInstance().save();
        }
        send(context, 5, bean.getDownloadUrl(), bean.getName());
    }

    public static void pause(Context context, String url) {
        send(context, 3, url, null);
    }

    /**
     * 取消下载并删除文件
     */
    public static void cancel(Context context, String url) {
        send(context, 4, url, null);
    }

    private static void send(Context context, int type, String url, String name) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(AppConfig.getInstance().packageName);
        intent.putExtra("type", type);
        intent.putExtra("file_url", url);
        intent.putExtra("file_name", name);
        context.startService(intent);
    }
}
