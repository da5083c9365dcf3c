package com.bravimex.library.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the process alive: a service that the system restarts when it is killed. */
public class StickService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
