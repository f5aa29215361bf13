/*
 * Keeps one ThreadPoolExecutor per string tag, created on first use and never removed, so a tag
 * always reuses its pool.
 */
package com.nd.dianjin.other;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 点金 通告层线程池
 * Executors 按标签保存ThreadPoolExecutor，维护所有的异步线程池CPU资源
 */
public class ThreadPoolManager {
  private static int corePoolSize = 3; // 线程池维护线程的最少数量,不管是否超时
  private static int maximumPoolSize = 100; // 线程池维护线程的最大数量
  private static int keepAliveTime = 10 * 1000; // 线程池维护线程所允许的空闲时间

  private static HashMap<String, ThreadPoolExecutor> executors = new HashMap<String, ThreadPoolExecutor>();

  private static ThreadPoolExecutor getExecutor(String tag) {
    ThreadPoolExecutor executor = executors.get(tag);
    if (executor == null) {
      // With 3 core threads and a queue of 10, the first 3 tasks each start a thread, the next 10
      // wait, and the 14th adds a fourth thread; with 100 threads and a full queue, execute throws
      // RejectedExecutionException. Threads beyond 3 stop after 10000 ms idle.
      ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(10);
      ThreadFactory threadFactory = new NamedThreadFactory();
      executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue,
          threadFactory);
      executors.put(tag, executor);
    }
    return executor;
  }

  public static void execute(String tag, Runnable run) {
    ThreadPoolExecutor executor = getExecutor(tag);
    executor.execute(run);
  }

}
