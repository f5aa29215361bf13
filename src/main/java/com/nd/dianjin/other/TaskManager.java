package com.nd.dianjin.other;

/**
 * 在线程池中执行后台任务
 */
public class TaskManager {

    private static TaskManager instance;

    public synchronized static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public ResultInfo execute(final ResultCallback callback, final Object... params) {
        final ResultInfo info = new ResultInfo();
        ThreadPoolManager.execute2("dianjin_task", new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = callback.doWork(params);
                } catch (Exception e) {
                    Logger.error("TaskManager", "task failed: " + e);
                }
                callback.onResult(result, info);
            }
        });
        return info;
    }
}
