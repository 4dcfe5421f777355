/*
 * Singleton Executor that posts each command to a Handler on the main Looper. Commands therefore
 * run later, on the main thread, in the order posted, even when execute is called from the main
 * thread itself.
 */
package com.teldera.network.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * description: 把任务切到主线程执行
 */
public class MainThreadExecutor implements Executor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor get() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }
}
