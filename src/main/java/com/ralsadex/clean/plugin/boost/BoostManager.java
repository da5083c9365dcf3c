package com.ralsadex.clean.plugin.boost;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.clean.plugin.callback.CleanResultCallback;
import com.ralsadex.clean.plugin.model.CleanResults;
import com.ralsadex.clean.plugin.task.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Phone boost: stops the background processes of the other installed (non-system) apps and
 * reports how much memory that freed.
 */
public class BoostManager {
    private final AtomicBoolean running = new AtomicBoolean();

    /**
     * Memory in use now: the device's total memory less the memory available.
     */
    public long getUsedMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return Math.max(0, info.totalMem - info.availMem);
    }

    /**
     * Starts a boost: callback.onStart() is called at once, onResult later on the main thread.
     * Returns false, and calls nothing, while another boost is still running.
     */
    public boolean startBoost(Activity activity, final CleanResultCallback<CleanResults.BoostResult> callback) {
        if (!running.compareAndSet(false, true)) {
            return false;
        }
        final Context context = activity.getApplicationContext();
        callback.onStart();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long before = getUsedMemory(context);
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int stopped = 0;
                for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(context.getPackageName())) {
                        am.killBackgroundProcesses(app.packageName);
                        stopped++;
                    }
                }
                final CleanResults.BoostResult result =
                        new CleanResults.BoostResult(Math.max(0, before - getUsedMemory(context)), stopped);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        running.set(false);
                        callback.onResult(result);
                    }
                });
            }
        });
        return true;
    }
}
