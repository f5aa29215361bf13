package com.nd.dianjin.other;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在线程池中执行后台任务；池中三个线程都忙（例如三个下载）时，任务另起一个线程，列表和上报不必等下载结束
 */
public class TaskManager {

    private static TaskManager instance;

    private final AtomicInteger running = new AtomicInteger();

    public synchronized static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public ResultInfo execute(final ResultCallback callback, final Object... params) {
        final ResultInfo info = new ResultInfo();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = callback.doWork(params);
                } catch (Exception e) {
                    Logger.error("TaskManager", "task failed: " + e);
                } finally {
                    running.decrementAndGet();
                }
                callback.onResult(result, info);
            }
        };
        if (running.incrementAndGet() > 3) {
            new Thread(task, "dianjin_task").start();
        } else {
            ThreadPoolManager.execute("dianjin_task", task);
        }
        return info;
    }
}
