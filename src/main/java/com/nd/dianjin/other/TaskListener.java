/*
 * Relays one DownloadTask's callbacks to its DownloadManager. Progress becomes a start-state
 * broadcast, and the transfer start saves a downloading record. A result of 0 completes the task.
 * Any other result broadcasts an error and then either removes the task or shows a Toast and
 * pauses it.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

class TaskListener implements DownloadTaskListener {

    final DownloadManager downloader;

    TaskListener(DownloadManager manager) {
        this.downloader = manager;
    }

    @Override
    public void onTaskProgress(DownloadTask task) {
        downloader.broadcastTaskState(0, task);
    }

    @Override
    public void onTransferStarted(DownloadTask task) {
        DownloadDatabase.saveDownloading(downloader.context, task.getUrl(),
                task.getName());
    }

    @Override
    public void onTaskResult(DownloadTask task, int result) {
        if (result != 0) {// 失败的任务
            downloader.broadcastTaskStateWithError(99,
                    task, result);
            String info = "";

            // This path removes the task and its record without a Toast and without starting a
            // waiting task.
            if (4 == result) {// delete the task
                // and file
                downloader.removeTask(task);
                downloader.checkTaskFile(task, true);
            } else {
                // Code 1 shows its own message; other codes show the message for code 7, prefixed
                // by the task name when it is set, e.g. "Game " followed by that message.
                if (1 == result) {
                    info = DownloadTask.getErrorMessage(downloader.context,
                            result);
                } else {
                    info = DownloadTask.getErrorMessage(downloader.context,
                            7);
                    if (task.getName() != null) {
                        info = task.getName() + " " + info;
                    }
                }

                Toast.makeText(downloader.context, info, Toast.LENGTH_LONG)
                        .show();
                // The failed task is moved to the paused list, so resumeTask can restart it from
                // its saved progress.
                downloader.pauseTask(task);
            }
        } else {// done
            downloader.checkTaskFile(task, false);
            downloader.onTaskCompleted(task);
        }
    }

}
