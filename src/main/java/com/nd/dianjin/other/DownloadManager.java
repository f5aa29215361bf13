/*
 * Keeps a download queue in which at most three tasks transfer at once, holding running and
 * waiting tasks in one list and paused tasks in another. Public calls such as addTask, pauseTask,
 * resumeTask and deleteTask are synchronized on the manager and route into private helpers that
 * start, stop or move tasks between the two lists. Each move is written to DownloadDatabase, and
 * the constructor reads those records back to rebuild both lists. Every change is sent as an
 * Intent on AppConfig's downloadAction. Each task's TaskListener reports progress and results back
 * into broadcastTaskState, pauseTask and onTaskCompleted, and a freed slot then starts the next
 * waiting task.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
    /**
     * Holds both transferring and queued tasks; a task's isWaiting flag tells them apart. The list
     * is wrapped with Collections.synchronizedList, but loops over it rely on the enclosing
     * methods holding the manager's lock.
     */
    private List<DownloadTask> downloadTasks;
    /**
     * Holds new task objects rebuilt from paused ones, carrying only url, name and progress; they
     * have not been started.
     */
    private List<DownloadTask> pausedTasks;

    /**
     * Package-private because TaskListener reads it for database writes and Toast messages.
     */
    Context context;

    public DownloadManager(Context context) {
        // Creates the configured download directory if it is missing; the result of mkdirs is not
        // checked.
        File dir = new File(AppConfig.getInstance().getDownloadPath(context));
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        this.context = context;
        downloadTasks = Collections
                .synchronizedList(new LinkedList<DownloadTask>());
        pausedTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());
        // Must run after both lists are created, because restoring adds tasks into them and may
        // start transfers.
        restoreIncompleteTasks();
    }

    public void checkTaskList() {
        if (downloadTasks != null) {
            int len = downloadTasks.size();
        }
    }

    /**
     * add to download queue
     *
     * @param url
     * @param name
     */
    public synchronized void addTask(String url, String name) {
        try {
            // A malformed URL only prints a stack trace; nothing is queued and nothing is
            // broadcast.
            addTaskToQueue(createTask(url, name));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * pause all of the downloading tasks
     */
    public synchronized void pauseAllTasks() {
        Logger.info("Downloader", "pauseAllTask");
        // The iterator removes each task before pauseTask runs, so the downloadTasks.remove inside
        // pauseTask finds nothing and the iterator stays valid. Because pauseTask may start a
        // waiting task, the loop later reaches that task and pauses it as well, so every entry
        // ends up paused.
        for (Iterator<DownloadTask> iterator = downloadTasks.iterator(); iterator
                .hasNext(); ) {
            DownloadTask task = iterator.next();
            iterator.remove();
            pauseTask(task);
        }
    }

    public synchronized void pauseTask(final String url) {
        // An empty or null url matches nothing. The return right after pausing is required,
        // because pauseTask removes from the list this loop is walking.
        for (DownloadTask task : downloadTasks) {
            if (!TextUtils.isEmpty(url) && task != null
                    && task.getUrl().equals(url)) {
                pauseTask(task);
                return;
            }
        }
    }

    /**
     * continue a paused task
     *
     * @param url
     */
    public synchronized void resumeTask(final String url) {
        // Only the paused list is searched, so a url that is running, waiting or unknown is
        // ignored; continueTask removes from this list, so the loop must return at once.
        for (DownloadTask task : pausedTasks) {
            Logger.info("Downloader", "task.getUrl()." + "=" + task.getUrl()
                    + "---" + "url=" + url);
            if (task.getUrl().equals(url)) {
                continueTask(task);
                return;
            }
        }
    }

    /**
     * delete the task with this url from the download list and from the paused list,
     * or, for a finished download that has no task left, its record and file
     *
     * @param url
     */
    public synchronized void deleteTask(String url) {
        // Anything found in downloadTasks, including a waiting task, is deleted with isRunning
        // true so its slot is freed and the next waiting task can start.
        for (DownloadTask task : downloadTasks) {
            if (task.getUrl().equals(url)) {
                deleteTask(task, true);// isRunning
                return;
            }
        }

        for (DownloadTask task : pausedTasks) {
            if (task.getUrl().equals(url)) {
                deleteTask(task, false);// isRunning
                return;
            }
        }
        // When no task exists, a throwaway task built for the url (with a null name) lets
        // deleteTask still broadcast the delete state, remove the database record and delete the
        // file at that task's path.
        try {
            deleteTask(createTask(url, null), false);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断任务是否存在
     *
     * @param url
     * @return
     */
    public synchronized boolean hasTask(String url) {

        // Looks in both lists; addTaskToQueue uses this to drop a second request for the same url.
        for (DownloadTask task : downloadTasks) {
            if (task.getUrl().equals(url)) {
                Logger.debug("Downloader", "downloadtask" + "----" + "url="
                        + url + "-----" + "mDownloadTasks.size()="
                        + downloadTasks.size());
                return true;
            }
        }
        for (DownloadTask task : pausedTasks) {
            if (task.getUrl().equals(url)) {
                Logger.debug("Downloader", "pausetask" + "------" + "url="
                        + url + "-----" + "mPauseTasks.size()="
                        + pausedTasks.size());
                return true;
            }
        }
        return false;
    }

    /**
     * 判断任务是否正在下载
     *
     * @param url
     * @return
     */
    public synchronized boolean isDownloading(String url) {
        // Also true for waiting tasks, since they are kept in downloadTasks; paused tasks give
        // false.
        for (DownloadTask task : downloadTasks) {
            if (task.getUrl().equals(url)) {
                Logger.debug("Downloader", "downloadtask" + "----" + "url="
                        + url + "-----" + "mDownloadTasks.size()="
                        + downloadTasks.size());
                return true;
            }
        }
        return false;
    }

    private DownloadTask createTask(String url, String name)
            throws MalformedURLException {
        // Every task gets its own listener bound to this manager, and its save path comes from
        // DownloadDatabase.getSavePath rather than the AppConfig path created in the constructor.
        TaskListener listener = new TaskListener(this);
        return new DownloadTask(context, url, DownloadDatabase
                .getSavePath(context), name, listener);
    }

    /**
     * Counts entries of downloadTasks not marked waiting; this is the number compared against the
     * limit of 3, e.g. two running and one waiting gives 2.
     */
    private synchronized int countActiveTasks() {
        int count = 0;
        for (DownloadTask task : downloadTasks) {
            if (!task.isWaiting())
                count++;
        }
        return count;
    }

    // remove the task from the download list and its record from the database
    void removeTask(DownloadTask task) {
        // Does not start a waiting task itself; onTaskCompleted follows it with
        // startNextWaitingTask, while TaskListener's delete path calls it alone.
        DownloadDatabase.deleteRecord(context, task.getUrl());
        downloadTasks.remove(task);
    }

    private void restoreIncompleteTasks() {
        List<DownloadDatabase.DownloadRecord> taskList = DownloadDatabase
                .loadRecords(context);
        Logger.info("Downloader", "checkIncompleteTasks()" + "------"
                + "taskList.size()=" + taskList.size());

        for (DownloadDatabase.DownloadRecord taskHolder : taskList) {
            DownloadTask task = null;
            try {
                task = createTask(taskHolder.url, taskHolder.name);
                Logger.info("Downloader", "checkIncompleteTasks"
                        + " \n taskHolder.url" + taskHolder.url + "\n"
                        + " taskHolder.name=" + taskHolder.name);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Records whose url cannot make a task are deleted so they are not retried on
                // every start.
                DownloadDatabase.deleteRecord(context, taskHolder.url);
                continue;
            }
            String state = DownloadDatabase.getState(context, taskHolder.url);
            String progress = DownloadDatabase.getProgress(context,
                    taskHolder.url);
            // Progress is stored as text by addToPausedList, e.g. "42.5" becomes 42.5f; an empty
            // or null value leaves the task's default progress.
            if (!TextUtils.isEmpty(progress)) {
                task.setProgress(Float.parseFloat(progress));
            }

            // Only "pause" goes to the paused list; "waiting" is queued without starting, and any
            // other value, including null, is started at once. The limit of 3 is not checked here,
            // so five stored running records start five transfers.
            if ("pause".equals(state)) {// pause
                pausedTasks.add(task);
            } else {// downloading or waiting
                boolean isWaiting = "waiting".equals(state);
                downloadTasks.add(task);
                task.setWaiting(isWaiting);
                broadcastTaskState(6, task);// added
                if (!isWaiting) {
                    task.start(task.getUrl(), false, new Object[]{});
                }
            }
        }
    }

    // task end
    synchronized void onTaskCompleted(DownloadTask task) {
        // The contains check ignores results from tasks no longer listed, such as the old object
        // discarded by pauseTask or a deleted task.
        if (downloadTasks.contains(task)) {
            Logger.debug("Downloader", "TaskCompleted: " + task.getName());
            broadcastTaskState(1, task);// finished
            removeTask(task);
            startNextWaitingTask();
        }
    }

    // start the first waiting task if fewer than 3 tasks are running
    private synchronized void startNextWaitingTask() {
        // Starts at most one task per call because of the break, choosing the first waiting task
        // in list order, which is insertion order.
        for (DownloadTask task : downloadTasks) {
            if (task.isWaiting()
                    && countActiveTasks() < 3) {
                Logger.debug("Downloader", "NextTask: " + task.getName());
                task.setWaiting(false);
                task.start(task.getUrl(), false, new Object[]{});
                // Recorded as downloading so a restart resumes the transfer instead of leaving it
                // queued.
                DownloadDatabase.saveDownloading(context, task.getUrl(), task
                        .getName());
                broadcastTaskState(5, task);// continued
                break;
            }
        }
    }

    private synchronized void addTaskToQueue(DownloadTask task) {
        // A duplicate url is ignored without any broadcast.
        if (!hasTask(task.getUrl())) {
            if (countActiveTasks() < 3) {
                // No record is written on this path; TaskListener.onTransferStarted saves the
                // downloading record once the transfer begins.
                task.start(task.getUrl(), false, new Object[]{});
                task.setWaiting(false);
            } else {
                // The waiting record lets restoreIncompleteTasks queue the task again after a
                // restart.
                DownloadDatabase.saveWaiting(context, task.getUrl(), task
                        .getName());
                task.setWaiting(true);
            }

            downloadTasks.add(task);
            broadcastTaskState(6, task);// added
            Logger.debug("Downloader", "AddTask: " + task.getName()
                    + "; isWaiting:" + task.isWaiting());
        }
    }

    // call task pause
    synchronized void pauseTask(DownloadTask task) {
        // Url, name and progress are read before stopping, because the replacement paused task is
        // built from them.
        Logger.debug("Downloader", "PauseTask: " + task.getName());
        String url = task.getUrl();
        String name = task.getName();
        float pct = task.getProgress();

        // broadcast the PAUSE state
        broadcastTaskState(3, task);
        // Broadcasting before stop sends the progress reached at the moment of pausing; the
        // stopped object itself is then discarded.
        task.stop();

        try {
            downloadTasks.remove(task);
            // Removing the task frees a slot, so a waiting task may start before the paused copy
            // is stored.
            startNextWaitingTask();

            // create a task for later recovery
            task = createTask(url, name);
            // Carrying the progress over lets savePaused store it and lets the restore path set it
            // again.
            task.setProgress(pct);
            addToPausedList(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    // call task resume
    private synchronized void continueTask(DownloadTask task) {
        Logger.debug("Downloader", "ContinueTask: " + task.getName());
        pausedTasks.remove(task);
        boolean isWaiting = false;

        // With three tasks already active the resumed task is queued instead, e.g. three running
        // plus one resume gives a waiting record and is_waiting true in the broadcast.
        if (countActiveTasks() < 3) {
            task.setWaiting(isWaiting);
            task.start(task.getUrl(), false, new Object[]{});
            addToDownloadingList(task);
        } else {
            isWaiting = true;
            task.setWaiting(isWaiting);
            addToWaitingList(task);
        }

        broadcastTaskState(5, task);// continued
    }

    // delete a running, waiting or paused task
    private synchronized void deleteTask(DownloadTask task, boolean isRunning) {
        Logger.debug("Downloader", "DeleteTask: " + task.getName()
                + "; isWating:" + !isRunning);
        String url = task.getUrl();
        // The path is read before stopping so the file can be deleted afterwards.
        String filePath = task.getFilePath();

        // broadcast the delete state
        broadcastTaskState(4, task);

        // clear db
        DownloadDatabase.deleteRecord(context, url);

        // stop the task
        task.stop();

        // clear from task list and file from disk
        if (isRunning) {
            // isRunning means the task was in downloadTasks, running or waiting, so removing it
            // frees a slot; otherwise only the paused list holds it.
            downloadTasks.remove(task);
            startNextWaitingTask();
        } else
            pausedTasks.remove(task);

        File file = new File(filePath);

        if (file.exists()) {
            // The result of delete is not checked, and a missing file is skipped.
            file.delete();
        }
    }

    // add to download list
    private void addToDownloadingList(DownloadTask task) {
        downloadTasks.add(task);
        DownloadDatabase.saveDownloading(context, task.getUrl(), task.getName());
    }

    private void addToWaitingList(DownloadTask task) {
        downloadTasks.add(task);
        DownloadDatabase.saveWaiting(context, task.getUrl(), task.getName());
    }

    // add to paused list
    private void addToPausedList(DownloadTask task) {
        pausedTasks.add(task);
        // Progress is saved as text, e.g. 37.5f becomes "37.5", which restoreIncompleteTasks
        // parses back with Float.parseFloat.
        DownloadDatabase.savePaused(context, task.getUrl(), String.valueOf(task
                .getProgress()));
    }

    // send UI state broadcast
    // 发送广播
    void broadcastTaskState(int state, DownloadTask task) {
        // An error code of 0 means the error extras are left out.
        broadcastTaskStateWithError(state, task, 0);
    }

    final void broadcastTaskStateWithError(int state, DownloadTask task,
                                           int errCode) {
        Logger.warn("Downloader", "ACTION = "
                + AppConfig.getInstance().downloadAction + "---" + "type="
                + state);
        // Every broadcast carries type and file_url; other extras depend on the state.
        Intent intent = new Intent(AppConfig.getInstance().downloadAction);
        intent.putExtra("type", state);
        intent.putExtra("file_url", task.getUrl());

        switch (state) {
            case 6:// added
            case 5:// continued
                intent.putExtra("is_waiting", task.isWaiting());
                break;

            case 1:// finished
                // The finished state sends file_size in the type returned by getFileSize, while
                // the start and pause states send it as a string, so receivers must read each
                // state with the matching getter.
                intent.putExtra("file_size", task.getFileSize());
                break;

            case 0:// start
            case 3:// pause
                intent.putExtra("file_size", task.getFileSize() + "");
                intent.putExtra("progress_progress", task.getProgress() + "");
                break;


            case 99:// error
                // The error code and its message are added only when a nonzero code was passed.
                if (errCode != 0) {
                    intent.putExtra("error_code", errCode);
                    intent.putExtra("error_info", DownloadTask.getErrorMessage(
                            context, errCode));
                }
                break;
            default:
                break;
        }

        context.sendBroadcast(intent);
    }

    void checkTaskFile(DownloadTask task, boolean isDelete) {
        new File(task.getFilePath()).isFile();
    }

}
