/*
 * Downloads APK files to external storage on a pooled thread and shows progress and outcome as
 * system notifications. download builds a DownloadTaskInfo and hands a DownloadThread to the
 * "Download_Service" pool; that thread posts messages to a DownloadHandler, which calls
 * updateNotification about once a second and notifyDownloadResult when the transfer ends. The
 * static downloadingUrls list turns a repeat request for a URL into a toast until its result has
 * been handled.
 */
package com.nd.dianjin.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 点金 通告层下载线程使用类
 * 1、采用单例模式
 * 2、静态目标下载列表，用于判断是否重复请求下载指定应用
 * 3、主线程Handler，异步 处理 子线程通知
 */
public class ApkDownloader {

  /**
   * Created once; the context passed to the first getInstance call is kept, and contexts passed
   * later are ignored.
   */
  private static ApkDownloader instance;
  // 记录当前正在下载的所有URL
  private static List<String> downloadingUrls = new ArrayList<String>();
  // 是主线程的Handler
  private Handler handler;
  private Context context;
  // Android系统的通知
  private NotificationManager notificationManager;

  private ApkDownloader(Context context) {
    // DownloadHandler binds to the Looper of the thread that builds the singleton, so the first
    // getInstance call must come from a thread with a Looper, normally the main thread.
    handler = new DownloadHandler(this);
    this.context = context;
    notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public static ApkDownloader getInstance(Context context) {
    if (instance == null) {
      synchronized (ApkDownloader.class) {
        if (instance == null) {
          instance = new ApkDownloader(context);
        }
      }
    }
    return instance;
  }

  /**
   * 下载应用
   */
  public void download(String apkUrl) {
    String apkName = StorageUtils.getApkFileName(apkUrl);
    if (!TextUtils.isEmpty(apkUrl)) {
      if (StorageUtils.isExternalStorageAvailable()) {
        // 初始化
        ensureDownloadDir();
        // A URL stays in downloadingUrls from here until notifyDownloadResult removes it, after
        // success or failure alike.
        if (!downloadingUrls.contains(apkUrl)) {
          Toast.makeText(context, "开始下载！", Toast.LENGTH_SHORT).show();
          DownloadTaskInfo info = new DownloadTaskInfo();
          info.url = apkUrl;
          info.fileName = apkName;
          info.title = StorageUtils.getApkFileName(apkUrl);

          // The id is the current time in milliseconds cast to int, keeping the low 32 bits;
          // progress and result notifications share it, so the result replaces the progress entry.
          info.notificationId = createNotificationId();
          // The directory was just created by ensureDownloadDir; title and fileName are both the
          // last segment of the URL.
          info.filePath = StorageUtils.getExternalStoragePath() + "/diandong/" + info.title;
          // 执行线程下载任务
          DownloadThread downloader = new DownloadThread(context, info, handler);
          ThreadPoolManager.execute("Download_Service", downloader);
          downloadingUrls.add(apkUrl);
        } else {
          Toast.makeText(context, "正在下载！", Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context, "当前只支持下载到SD卡，请插入SD卡！", Toast.LENGTH_SHORT).show();
      }
    }
  }

  void updateNotification(DownloadTaskInfo task) {
    File file = new File(task.filePath);
    long fileSize = 0;
    if (file.exists()) {
      fileSize = file.length();
    }
    // Built on the first update and reused, so each later call re-posts the same Notification
    // under the same id and the entry updates in place.
    if (task.notification == null) {
      PendingIntent emptyIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
      Notification notification = new Notification();
      notification.icon = android.R.drawable.stat_sys_download;
      notification.contentIntent = emptyIntent;
      task.notification = notification;
    }
    // Percent of bytes on disk against the recorded length: 512000 of 2048000 bytes gives 25,
    // shown as "已完成25%"; a length of 0 or -1 shows 0%.
    int progress = task.fileLength > 0 ? (int) (fileSize * 100 / task.fileLength) : 0;
    String contentText = "已完成" + progress + "%";
    task.notification.setLatestEventInfo(context, task.title, contentText, task.notification.contentIntent);
    notificationManager.notify(task.notificationId, task.notification);
  }

  final void notifyDownloadResult(DownloadTaskInfo task) {
    // Removed first, so the same URL can be requested again whatever the outcome.
    downloadingUrls.remove(task.url);
    File file = new File(task.filePath);
    // 检查是否下载成功
    long fileSize = 0;
    if (file.exists()) {
      fileSize = file.length();
    }
    // Success requires the file to exist and its size to equal the recorded Content-Length
    // exactly.
    boolean downloadSucc = file.exists() && fileSize == task.fileLength;
    // 构造通知对象
    Intent notificationIntent = new Intent();
    if (downloadSucc) {
      // On success, tapping the notification opens the file with the package-archive MIME type; on
      // failure, the intent stays empty.
      notificationIntent.setAction(Intent.ACTION_VIEW);
      notificationIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show();
    }
    // 通知用户下载完毕
    Notification notification = new Notification();
    notification.icon = android.R.drawable.stat_sys_download;
    // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    notification.setLatestEventInfo(context, task.title, downloadSucc ? "下载成功！" : "下载失败！", pendingIntent);
    notificationManager.notify(task.notificationId, notification);
  }

  private int createNotificationId() {
    return (int) System.currentTimeMillis();
  }

  private void ensureDownloadDir() {
    // Same directory that download uses for every file path.
    String dirname = StorageUtils.getExternalStoragePath() + "/diandong";
    File dirf = new File(dirname);
    if (!dirf.exists()) {
      dirf.mkdirs();
    }
  }

}
