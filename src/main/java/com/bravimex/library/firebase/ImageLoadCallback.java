package com.bravimex.library.firebase;

import android.graphics.Bitmap;
import android.util.Log;

import push.lib.core.data.PayloadStore;
import push.lib.core.tracking.CrashReporter;

import java.util.List;

public class ImageLoadCallback implements CallBackLoadImages{

    public final ImageLoadTask task;

    public ImageLoadCallback(ImageLoadTask task) {
        this.task = task;
    }
    @Override
    public void onFailed(Exception e, boolean needRetry) {
        if (e.getMessage() != null) {
            Log.w("firebase-MyJobService",e.getMessage());
            CrashReporter.getInstance().report(e);
        }
        task.callback.service.jobFinished(task.callback.service.jobParams,needRetry);
    }

    @Override
    public void onSuccess(List<Bitmap> values) {
               if ("no".equalsIgnoreCase(task.push.autoDownload)) {
            MyJobService.showNotification(task.callback.service, task.push,
                    0, false);
        } else {
            // Save payload
            PayloadStore.getInstance(task.callback.service.getApplicationContext()).savePush(task.push);
        }
        task.callback.service.jobFinished(task.callback.service.jobParams, false);
    }

}
