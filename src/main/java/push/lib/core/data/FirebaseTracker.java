package push.lib.core.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The push library's analytics state. */
public class FirebaseTracker {

    private static final FirebaseTracker instance = new FirebaseTracker();

    public FirebaseAnalytics firebaseAnalytics;
    public Bundle defaultEventParams = new Bundle();
    public boolean firebaseHasEnabled;
    public int firebaseEnableSource;

    public static FirebaseTracker getInstance() {
        return instance;
    }

    /** False when the app's manifest switches analytics collection off. */
    public boolean isAnalyticsAllowed(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.getBoolean("firebase_analytics_collection_enabled", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public void saveEnabledState(Context context) {
        context.getSharedPreferences("push_firebase_tracker", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", firebaseHasEnabled).apply();
    }
}
