package com.calsario.sdk.service;

import android.content.Context;

/**
 * Upload when connected: schedules the periodic upload job, which runs only with a network.
 */
public class UploadJobTask implements Runnable {
    private final Context context;

    public UploadJobTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        new JobStartTask(context, 0).run();
    }
}
