package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves. It sends nothing: it keeps the
 * events it is given, in order, in {@link #EVENTS} ("name" plus its parameters).
 */
public final class FlurryAgent {

    /** Every logged event as "name {key=value}"; ended timed events as "end:name". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static String sApiKey;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        EVENTS.add(eventId + " " + new HashMap<>(parameters));
    }

    public static void endTimedEvent(String eventId) {
        EVENTS.add("end:" + eventId);
    }

    public static class Builder {
        private boolean mLogEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            sApiKey = apiKey;
        }
    }
}
