package com.bravimex.library.firebase;

import android.graphics.Bitmap;
import android.util.Log;

import app.base.util.push.PayloadStore;
import app.base.util.report.CrashReporter;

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
            MyJobService.postNotification(task.callback.service, task.push,
                    0, false);
        } else {
            // Save payload
            PayloadStore.getInstance(task.callback.service.getApplicationContext()).save(task.push);
        }
    }

}
