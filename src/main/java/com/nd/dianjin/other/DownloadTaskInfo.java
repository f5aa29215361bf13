package com.nd.dianjin.other;

import android.app.Notification;

/**
 * 点金 通告层通用 下载任务请求入队参数类
 */
public class DownloadTaskInfo {
  /**
   * apk文件名称
   */
  public String fileName;
  public String filePath; // apk下载到SD卡的路径
  
  public String url;
  public String title; // 下载任务标题
  public Notification notification; // 任务通知
  public int notificationId; // 任务通知ID
  public long fileLength; // 服务器返回的文件总长度
}
