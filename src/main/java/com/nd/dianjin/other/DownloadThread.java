/*
 * Downloads one APK URL to task.filePath, either directly or through the default proxy when on a
 * mobile connection. Before the body is read it stores the Content-Length in the shared
 * DownloadTaskInfo and starts a ProgressPollThread, which posts progress until writeResponse sets
 * finished. Once either download method has entered its try block, its finally block posts a
 * what-2 message, so ApkDownloader can show the result and release the URL.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 点金 通告层下载任务登记类
 */
public class DownloadThread extends Thread {
  Context context;
  // 点金 通用 handler
  Handler handler;
  DownloadTaskInfo task;
  /**
   * Set by writeResponse and polled by ProgressPollThread, which stops posting progress once it is
   * true.
   */
  boolean finished = false;

  public DownloadThread(Context context, DownloadTaskInfo task, Handler handler) {
    this.context = context;
    this.handler = handler;
    this.task = task;
  }

  @Override
  public void run() {
    super.run();
    // Runs on whichever thread calls run, including a pool thread when the object is executed as a
    // Runnable.
    if (task.url != null) {
      // 点金目标文件
      File file = new File(task.filePath);
      // if file exist, delete it
      if (file.exists()) {
        // An existing file is only deleted here; the FileOutputStream in writeResponse creates it
        // again.
        file.delete();
      } else {
        try {
          file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // setup connection
      if (SystemUtils.isProxyOnMobile(context)) {
        downloadViaProxy(task.url, file);
      } else {
        // 直接下载
        downloadDirect(task.url, file);
      }
    }

  }

  /**
   * 直接下载
   */
  private void downloadDirect(String url, File file) {
    try {
      URL oUrl = new URL(url);
      URLConnection oConnection = oUrl.openConnection();
      // getContentLength returns -1 when the server sends no length, in which case progress shows
      // 0%.
      task.fileLength = oConnection.getContentLength();
      startProgressPolling();
      // get response
      writeResponse(oConnection, file);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Posted from finally, so the result reaches ApkDownloader even after an exception, and the
      // URL leaves its downloading list.
      sendProgress(2);
    }
  }

  /**
   * 通过移动代理
   */
  private void downloadViaProxy(String url, File file) {
    String http = "http://";
    int startIndex = http.length();
    String subString = url.substring(startIndex);
    int endIndex = subString.indexOf("/");
    String host = subString.substring(0, endIndex);
    String path = subString.substring(endIndex);

    String proxyHost = "http://" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();

    String request = proxyHost + path;

    try {
      URL oUrl = new URL(request);
      HttpURLConnection oConnection = (HttpURLConnection) oUrl.openConnection();
      // The request line now names the proxy, so the original host travels in the X-Online-Host
      // header.
      oConnection.setRequestProperty("X-Online-Host", host);
      task.fileLength = oConnection.getContentLength();
      startProgressPolling();
      // get response
      writeResponse(oConnection, file);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      sendProgress(2);
    }
  }

  /**
   * 拿到服务器返回并写入相关路径
   */
  private void writeResponse(URLConnection connection, File file) {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    byte[] buffer = new byte[1024 * 2];
    try {
      inputStream = connection.getInputStream();
      outputStream = new FileOutputStream(file);
      int count;
      while ((count = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, count);
      }
    } catch (Exception e) {
      // A failed transfer deletes the partial file, so notifyDownloadResult finds no file and
      // reports failure.
      e.printStackTrace();
      // 下载错误,删除文件
      if (file.exists()) {
        file.delete();
      }
    } finally {
      // Set before the streams are closed, so the poller exits after its current sleep.
      finished = true;
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void startProgressPolling() {
    ProgressPollThread poller = new ProgressPollThread(this);
    poller.start();
  }

  void sendProgress(int progressTag) {
    // what 1 means progress and 2 the final result, matching DownloadHandler's cases; obj is the
    // task shared with the poller.
    Message msg = handler.obtainMessage(progressTag);
    msg.obj = task;
    handler.sendMessage(msg);
  }

}
