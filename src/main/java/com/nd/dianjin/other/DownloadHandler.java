/*
 * Main-thread end of a download: DownloadThread and its ProgressPollThread post what 1 with a
 * DownloadTaskInfo for progress and what 2 for the final result, and this handler passes each to
 * the matching ApkDownloader method.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Message;

/**
 * 点金 主 线程 handler
 * 1、DownloadTaskInfo info存放下载请求信息
 */
class DownloadHandler extends Handler {
  final ApkDownloader downloader;

  DownloadHandler(ApkDownloader downloader) {
    super();
    this.downloader = downloader;
  }

  @Override
  public void handleMessage(Message msg) {
    // Messages without a task object, or with another what, go to the default handling.
    if (msg.obj != null) {

      switch (msg.what) {
      case 1:
        downloader.updateNotification((DownloadTaskInfo) msg.obj);
        break;

      case 2:
        downloader.notifyDownloadResult((DownloadTaskInfo) msg.obj);
        break;

      default:
        super.handleMessage(msg);
        break;
      }
    } else {
      super.handleMessage(msg);
    }
  }
}
