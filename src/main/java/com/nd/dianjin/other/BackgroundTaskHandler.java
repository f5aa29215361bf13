package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把后台任务的进度和结果交回主线程
 */
class BackgroundTaskHandler extends Handler {

    private final BackgroundTask task;

    BackgroundTaskHandler(BackgroundTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            task.onProgress((Object[]) msg.obj);
        } else if (msg.what == 2) {
            Object[] data = (Object[]) msg.obj;
            ResultInfo info = (ResultInfo) data[1];
            task.taskQueue.remove(info);
            task.onResult(data[0], info.getName());
        }
    }
}
