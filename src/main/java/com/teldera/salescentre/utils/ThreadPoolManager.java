/*
 * Holds one process-wide ThreadPoolExecutor, created lazily through double-checked locking in
 * getInstance. Callers submit tasks to it, remove queued tasks from it and shut it down through
 * this single instance.
 */
package com.teldera.salescentre.utils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {
    /**
     * volatile makes the fully constructed instance visible to threads that skip the synchronized
     * block in getInstance.
     */
    private volatile static ThreadPoolManager instance;
    private ThreadPoolExecutor mThreadPool;
    private int MAX_POOL_SIZE;
    private static final int KEEP_ALIVE_TIME = 60;
    private static final String TAG = "ThreadPoolManager";

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        int cpuNums = Runtime.getRuntime().availableProcessors();
        MAX_POOL_SIZE = cpuNums * 2;
        // The core size equals the CPU count. Because the LinkedBlockingDeque has no capacity
        // limit, extra tasks wait in the queue instead of starting threads up to MAX_POOL_SIZE,
        // and idle threads above the core size would be reclaimed after 60 seconds.
        mThreadPool = new ThreadPoolExecutor(
                cpuNums,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<>());
    }

    /**
     * 添加任务到线程池
     *
     * @param r 任务
     */
    public void execute(Runnable r) {
        if (r == null) {
            return;
        }
        mThreadPool.execute(r);
    }

    /**
     * 从线程池中移除任务
     *
     * @param r 任务
     */
    public void remove(Runnable r) {
        if (r == null) {
            return;
        }
        synchronized (ThreadPoolManager.class) {
            mThreadPool.remove(r);
        }

    }

    /**
     * 关闭线程池
     */
    public void shutDown() {
        // After shutdown the singleton is not rebuilt, so later execute calls are rejected by the
        // executor.
        if (!mThreadPool.isShutdown()) {
            mThreadPool.shutdown();
        }
    }

    /**
     * 立即关闭线程池
     */
    public void shutDownNow() {
        if (!mThreadPool.isShutdown()) {
            mThreadPool.shutdownNow();
        }
    }
}
