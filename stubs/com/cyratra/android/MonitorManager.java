// Stand-in for the content SDK's parent SDK (not served): the link to the vendor's separate
// "SDK monitor" app. That app is a device program this project can't have; MonitorUtils reports it
// as not installed, so the tree never reaches these members, and they only log.
package com.cyratra.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.cyratra.android.utils.Logger;

public class MonitorManager {

    private static final String TAG = "MonitorManager";
    private static MonitorManager instance;
    private final String appName;

    private MonitorManager(String appName) {
        this.appName = appName;
    }

    public static synchronized MonitorManager getInstance(String appName) {
        if (instance == null) {
            instance = new MonitorManager(appName);
        }
        return instance;
    }

    public void bindService(Context context) {
        Logger.d(TAG, "bindService: no monitor app for " + appName);
    }

    public void sendGetFeatureSet(Messenger replyTo, @Nullable Bundle extras) {
        Logger.d(TAG, "sendGetFeatureSet: no monitor app");
    }

    public void sendNetworkCall(long time, String url) {
        Logger.d(TAG, "sendNetworkCall " + time + " " + url);
    }
}
