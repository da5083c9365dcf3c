package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves. Recorded exceptions and log lines are kept in memory and written to the log cat
 * instead of being sent; nothing is kept while collection is off.
 */
public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public final List<Throwable> exceptions = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();

    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void recordException(Throwable throwable) {
        if (!collectionEnabled || throwable == null) return;
        exceptions.add(throwable);
        Log.w("FirebaseCrashlytics", "recorded", throwable);
    }

    public synchronized void log(String message) {
        if (!collectionEnabled) return;
        logs.add(message);
        Log.i("FirebaseCrashlytics", message);
    }
}
