/*
 * Supplies four executors shared by the core and features: one that posts to the main looper,
 * separate worker and network thread pools, and a single-thread executor for disk I/O. Each
 * instance is built once in its constructor, and every getter returns the same object.
 */
package com.cyratra.android.plus.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Default Executors Provider to be used by Plus SDK / Features
 */
public class SdkPlusExecutors {

    private final Executor diskIOExecutor;
    private final Executor mainThreadExecutor;
    private final Executor networkExecutor;
    private final Executor workerThreadExecutor;

    SdkPlusExecutors() {
        mainThreadExecutor = new MainThreadExecutor();
        workerThreadExecutor = getWorkerExecutor();
        networkExecutor = getWorkerExecutor();
        // With a single thread, disk tasks run one at a time in the order they were submitted.
        diskIOExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Each call creates a new pool, so the worker and network executors never share threads. On
     * API 24 and up it is a work-stealing pool sized to the available processors; below that it is
     * a cached pool that grows as needed.
     */
    private static Executor getWorkerExecutor() {
        Executor executor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            executor = Executors.newWorkStealingPool();
        } else {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public Executor getDiskIOExecutor() {
        return diskIOExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getWorkerThreadExecutor() {
        return workerThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {

        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // Posting always queues the task, so it runs later even when execute is called from
            // the main thread.
            mainThreadHandler.post(command);
        }
    }
}
