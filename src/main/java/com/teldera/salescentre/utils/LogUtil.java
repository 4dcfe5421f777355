/*
 * Logging helpers: the one-argument d and e forward to their tag overloads with the shared
 * "SalesCentre::" tag. writeToFile queues a task on a single-thread executor, so tasks run one at
 * a time in submission order, off the caller's thread. Each task builds a line from level,
 * timestamp, process and thread IDs, tag, message and optional stack trace, but only while
 * external storage is mounted.
 */
package com.teldera.salescentre.utils;

import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtil {

    public static final String TAG = "SalesCentre::";

    /**
     * One worker thread for the whole process; nothing here shuts it down.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Private so the class is used only through its static methods.
     */
    private LogUtil() {
    }

    // 组装日志行
    private static void writeToFile(final String level, final String tag, final String msg, final Throwable tr) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(level);
                    sb.append(" ");
                    // A new formatter per task gives month, day and time to the millisecond,
                    // without the year.
                    sb.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()));
                    sb.append(": ");
                    sb.append(Process.myPid());
                    sb.append(" ");
                    sb.append(Process.myTid());
                    sb.append(" ");
                    sb.append(tag);
                    sb.append(" ");
                    sb.append(msg);
                    if (tr != null) {
                        // The system line separator puts the stack trace on lines after the
                        // message and ends the entry with a line break.
                        sb.append(System.getProperties().getProperty("line.separator"));
                        sb.append(Log.getStackTraceString(tr));
                    }
                    sb.append(System.getProperties().getProperty("line.separator"));
                    sb.setLength(0);
                }
            }
        };
        executorService.submit(task);
    }

    // 默认tag的函数
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void w(String msg) {
    }

    // 传入自定义tag的函数
    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

}
