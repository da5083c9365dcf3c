/*
 * Keeps one shared fixed-size executor, with one thread per available processor, that runs
 * fire-and-forget Runnables and Bitmap-producing Callables.
 */
package com.beltara.hoood.transport;

import android.graphics.Bitmap;

import com.beltara.hoood.util.BeltaraLogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BeltaraThreadPool {
    private static final String TAG = BeltaraThreadPool.class.getSimpleName();

    private ExecutorService mPoolExecutor;
    private static BeltaraThreadPool mPool;

    public BeltaraThreadPool() {
        BeltaraLogUtils.i(TAG, "pool size: " + Runtime.getRuntime().availableProcessors());
        mPoolExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Creates the shared instance on first call and returns it afterwards.
     */
    public static BeltaraThreadPool getInstance() {
        if(mPool == null) {
            mPool = new BeltaraThreadPool();
        }
        return mPool;
    }

    public synchronized void add(Runnable runnable) {
        try {
            // Tasks are skipped until getInstance has created the shared instance; an executor
            // rejection is printed and swallowed.
            if(mPool != null) {
                mPoolExecutor.execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Future<Bitmap> add(Callable<Bitmap> callable) {
        try {
            if(mPool != null) {
               return mPoolExecutor.submit(callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get null when the task was not queued.
        return null;
    }
}
