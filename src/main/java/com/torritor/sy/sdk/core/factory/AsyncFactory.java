/*
 * Gives SDK code three places to run work: an unbounded cached pool for one-off background tasks,
 * a two-thread scheduled pool for timed tasks, and the main thread.
 */
package com.torritor.sy.sdk.core.factory;

import android.os.Looper;

import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程：后台线程池、调度线程池、主线程
 */
public class AsyncFactory {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(2);

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public ScheduledExecutorService getScheduled() {
        return scheduled;
    }

    /**
     * 在主线程运行：已在主线程时立即运行，否则投递到主线程
     */
    public void uiThread(Runnable runnable) {
        // Compares loopers, so on the main thread the runnable runs synchronously before uiThread
        // returns; on any other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else SyHandler.getUi().post(runnable);
    }
}
