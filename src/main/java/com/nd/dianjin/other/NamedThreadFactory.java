/*
 * Names each new thread "myThreadPool thread:" plus a counter starting at 0; each factory keeps
 * its own counter.
 */
package com.nd.dianjin.other;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 点金下载模块线程工厂
 */
class NamedThreadFactory implements ThreadFactory {
  private final AtomicInteger threadCounter = new AtomicInteger();

  @Override
  public Thread newThread(Runnable r) {
    String name = "myThreadPool thread:" + threadCounter.getAndIncrement();
    return new Thread(r, name);
  }
}
