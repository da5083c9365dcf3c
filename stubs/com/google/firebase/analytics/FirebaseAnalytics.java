package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
 * serves. It keeps the events it is given in memory instead of uploading them; collection can be
 * switched off, and default parameters are merged into every event.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Logged events, each a Bundle holding its parameters; the event name is under "name". */
    public final List<Bundle> events = new ArrayList<>();

    private boolean collectionEnabled = true;
    private Bundle defaultParameters;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaultParameters = parameters == null ? null : new Bundle(parameters);
    }

    public void logEvent(String name, Bundle parameters) {
        if (!collectionEnabled) return;
        Bundle event = new Bundle();
        if (defaultParameters != null) event.putAll(defaultParameters);
        if (parameters != null) event.putAll(parameters);
        event.putString("name", name);
        synchronized (events) {
            events.add(event);
        }
    }
}
