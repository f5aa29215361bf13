package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BackgroundTask {

  private final int publishWhat = 1;
  private final int callbackWhat = 2;

  ConcurrentLinkedQueue<ResultInfo> taskQueue;
  private Handler handler;

  public BackgroundTask() {
    taskQueue = new ConcurrentLinkedQueue<ResultInfo>();
    handler = new BackgroundTaskHandler(this);
  }

  /**
   * Execute on background thread.
   */
  public abstract Object doInBackground(Object... params);

  /**
   * Prepare to start task.
   */
  public void onPrepare() {
  }

  /**
   * Callback when task is running.
   */
  public void onProgress(Object[] params) {
  }

  /**
   * Callback when result is returned.
   */
  public void onResult(Object result, String name) {
  }

  /**
   * Submit task to run in background thread.
   * Returns task name.
   */
  public final String submit() {
    return submitTask(null, true);
  }
  /**
   * Submit task to run in background thread.
   * With force set to false, a task whose name is already queued is not added again.
   */
  public final String submitTask(String name, boolean force, Object... params) {
    onPrepare();
    CallbackTask task = new CallbackTask();
    try {
      if (name == null) {
        name = String.valueOf(task.hashCode());
      }
      if (!force) {
        ResultInfo item = findTaskByName(name);
        if (item == null) {
          item = TaskManager.getInstance().execute(task, params);
          item.setName(name);
          taskQueue.add(item);
        }
      } else {
        ResultInfo item = TaskManager.getInstance().execute(task, params);
        item.setName(name);
        taskQueue.add(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return name;
  }

  /**
   * Publish progress when task is running. Invoke this when some progress is to be shown.
   *
   */
  public final void publishProgress(Object... params) {
    Message msg = handler.obtainMessage();
    msg.what = publishWhat;
    msg.obj = params;
    msg.sendToTarget();
  }

  class CallbackTask extends BaseCallback {
    private CallbackTask() {
    }

    @Override
    public Object doWork(Object... params) {
      return doInBackground(params);
    }

    @Override
    public void onResult(Object result, ResultInfo item) {
      Message msg = handler.obtainMessage();
      msg.what = callbackWhat;
      msg.obj = new Object[] { result, item };
      msg.sendToTarget();
    }
  }

  private ResultInfo findTaskByName(String name) {
    ResultInfo task;
    synchronized (taskQueue) {
      Iterator<ResultInfo> iterator = taskQueue.iterator();
      while (iterator.hasNext()) {
        task = iterator.next();
        if (task.getName() != null && task.getName().equals(name)) {
          return task;
        }
      }
      return null;
    }
  }

}
