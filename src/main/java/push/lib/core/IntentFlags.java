package push.lib.core;

import android.app.PendingIntent;

/** Flags of the push library's PendingIntents: each carries extras that must replace older ones. */
public class IntentFlags {
    public static final int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    public static final int serviceFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    public static final int activityFlags = PendingIntent.FLAG_UPDATE_CURRENT;
}
