package push.lib.core;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import push.lib.core.data.FirebaseTracker;

/** Reads push payload values and reports the push library's analytics events. */
public class JobHelper {

    /** The value as text, "" when the key is missing. */
    public static String getString(JSONObject json, String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    /** The value as a number (also when sent as text), 0 when missing or not a number. */
    public static int getInt(JSONObject json, String key) {
        try {
            return json.getIntValue(key);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Event types: 4 a push was shown, 5 the user acted on it, 6 it was dismissed. */
    public static void reportEvent(int type, Context context, Bundle params) {
        String name;
        switch (type) {
            case 4:
                name = "notification_display";
                break;
            case 5:
                name = "notification_action";
                break;
            case 6:
                name = "notification_dismiss";
                break;
            default:
                name = "notification_event_" + type;
                break;
        }
        FirebaseTracker tracker = FirebaseTracker.getInstance();
        if (tracker.firebaseAnalytics == null) {
            tracker.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        tracker.firebaseAnalytics.logEvent(name, params);
    }
}
