/*
 * Receives replies from the monitor service on the main thread and turns a feature-set reply into
 * the features MonitorHelper uses, storing them permanently.
 */
package com.cyratra.android.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

class MonitorHandler extends Handler {

    private final static String TAG = "MonitorHandler";
    private final MonitorHelper monitorHelper;

    MonitorHandler(MonitorHelper monitorHelper) {
        super(Looper.getMainLooper());
        this.monitorHelper = monitorHelper;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Any other what value is ignored. An empty or missing string leaves the current features
        // untouched.
        switch (msg.what) {
            // feature set reply from the monitor service
            case 232:
                try {
                    String serialized = data.getString("MONITOR_FEATURE_SET_LIST");
                    if (!TextUtils.isEmpty(serialized)) {
                        // The reply is parsed with the password check on. An unauthenticated reply
                        // becomes a suspend-only map, which still replaces and persists the
                        // current features.
                        Map<Integer, TBSdkFeature> features = MonitorParser.parseSdkFeatures(serialized, true);
                        monitorHelper.setSdkFeatures(features, true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error while try to parse sdk features", e);
                }
                break;
        }
    }
}
