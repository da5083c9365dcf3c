package com.zalvilor.android.adsdk.ads.mediator.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zalvilor.android.adsdk.ads.util.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: a pool for background work, one timer thread for delayed tasks (which can be
 * revoked) and the main thread.
 */
public class ThreadHelper {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler sDelayHandler;

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable instanceof TryCatchRunnable ? runnable : new TryCatchRunnable(runnable));
    }

    /**
     * Runs the task on the timer thread after the delay. A TryCatchRunnable is scheduled as it is,
     * so the same instance can be passed to revokeTask.
     */
    public static TryCatchRunnable executeDelay(Runnable runnable, long delayMillis) {
        TryCatchRunnable task = runnable instanceof TryCatchRunnable
                ? (TryCatchRunnable) runnable : new TryCatchRunnable(runnable);
        delayHandler().postDelayed(task, delayMillis);
        return task;
    }

    public static void revokeTask(TryCatchRunnable task) {
        if (task != null) {
            delayHandler().removeCallbacks(task);
        }
    }

    /**
     * Always posts, even from the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new TryCatchRunnable(runnable));
    }

    public static boolean runningOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static synchronized Handler delayHandler() {
        if (sDelayHandler == null) {
            HandlerThread thread = new HandlerThread("adSdk-timer");
            thread.start();
            sDelayHandler = new Handler(thread.getLooper());
        }
        return sDelayHandler;
    }

    /**
     * Runs the wrapped task and logs whatever it throws, so one failing task does not kill its
     * thread.
     */
    public static class TryCatchRunnable implements Runnable {

        private final Runnable mRunnable;

        public TryCatchRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (mRunnable != null) {
                    mRunnable.run();
                }
            } catch (Throwable t) {
                L.e(t);
            }
        }
    }
}
