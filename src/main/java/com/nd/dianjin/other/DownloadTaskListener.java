package com.nd.dianjin.other;

/**
 * DownloadTask 的回调，在主线程调用
 */
public interface DownloadTaskListener {

    /** 下载进度有变化 */
    void onTaskProgress(DownloadTask task);

    /** 下载开始传输，保存任务 */
    void onTransferStarted(DownloadTask task);

    /** 结束：0 完成, 1 存储空间不足, 4 文件已完整, 其它为失败 */
    void onTaskResult(DownloadTask task, int result);
}
