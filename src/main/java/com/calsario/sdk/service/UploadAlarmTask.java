package com.calsario.sdk.service;

import android.content.Context;
import android.content.Intent;

/**
 * Upload on startup: sends the first upload broadcast, which sets the next upload alarm and
 * uploads when due.
 */
public class UploadAlarmTask implements Runnable {
    private final Context context;

    public UploadAlarmTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, JobSchedulerCompat.class);
        intent.setAction(JobSchedulerCompat.ACTION_UPLOAD_JOB);
        context.sendBroadcast(intent);
    }
}
