/*
 * Holds the feature map delivered by the monitor service and decides whether, and with which
 * values, the SDK takes its config from it. The constructor seeds the map from local storage,
 * binds to the monitor and asks for the feature set. The reply arrives later through
 * MonitorHandler, which calls setSdkFeatures to replace and persist the map. Every value getter
 * checks isSdkMonitorEnabled, so monitor values count only while a suspend feature is present and
 * says not to suspend.
 */
package com.cyratra.android.monitor;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.cyratra.android.MonitorManager;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MonitorUtils;
import com.cyratra.android.utils.SdkDetailsHelper;

import java.util.Map;

public class MonitorHelper {

    private static final String TAG = "MonitorHelper";
    @Nullable
    private MonitorManager monitorManager = null;
    @Nullable
    private Map<Integer, TBSdkFeature> sdkFeatures = null;
    private MonitorLocalStorage monitorLocalStorage;

    public MonitorHelper(Context context) {
        try {
            monitorLocalStorage = new MonitorLocalStorage(context);

            if (MonitorUtils.isSdkMonitorInstalled(context)) {
                //prevent first delay
                setSdkFeatures(monitorLocalStorage.getSdkFeatures(), false);
                monitorManager = MonitorManager.getInstance(SdkDetailsHelper.getApplicationName(context));
                monitorManager.bindService(context);

                // The handler is bound to the main looper, so replies reach setSdkFeatures on the
                // main thread.
                final Messenger serviceMessenger = new Messenger(new MonitorHandler(this));
                monitorManager.sendGetFeatureSet(serviceMessenger, null);
            }
        } catch (Exception exc) {
            //nop
        }
    }

    /**
     * Returns null for a null map, an empty map or an absent key. The cast is unchecked, so the
     * caller must ask for the type the parser stores under that key, or the assignment at the call
     * site throws ClassCastException.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    private <T extends TBSdkFeature> T getFeature(Integer key) {
        if (sdkFeatures != null && sdkFeatures.size() != 0) {
            TBSdkFeature sdkFeature = sdkFeatures.get(key);
            if (sdkFeature != null) {
                return (T) sdkFeature;
            }
        }
        return null;
    }

    @Nullable
    public Pair<String, String> getConfigUrlsFromMonitor() {
        TBPlusFeaturesParams params = getFeature(TBPlusFeaturesParams.KEY);
        if (params != null && isSdkMonitorEnabled()) {
            return new Pair<>(params.getConfigUrl(), params.getLangUrl());
        }
        return null;
    }

    public Pair<String, String> getInitParamsFromMonitor(@NonNull SdkPlusPublisherInfo publisherInfo) {
        TBPlusFeaturesParams params = getFeature(TBPlusFeaturesParams.KEY);
        String publisherName = publisherInfo.getPublisherName();
        String configId = publisherInfo.getConfigId();

        // Each value is replaced separately, and only when the monitor's value is non-empty. A
        // monitor pub_id "abc" with an empty config_id yields ("abc", the publisher's own
        // configId).
        if (params != null && isSdkMonitorEnabled()) {
            String shiptivityPublisherInfo = params.getPublisherName();
            String shiptivityConfigId = params.getConfigId();

            if (!TextUtils.isEmpty(shiptivityPublisherInfo)) {
                publisherName = shiptivityPublisherInfo;
            }

            if (!TextUtils.isEmpty(shiptivityConfigId)) {
                configId = shiptivityConfigId;
            }
        }

        return new Pair<>(publisherName, configId);
    }

    @Nullable
    public String getOverrideConfigResponse() {
        TBPlusFeaturesParams params = getFeature(TBPlusFeaturesParams.KEY);
        if (params != null && isSdkMonitorEnabled()) {
            return params.getOverrideConfig();
        }

        return null;
    }

    public boolean isSdkMonitorEnabled() {
        TBSuspendMonitorPlus suspendMonitorPlus = getFeature(TBSuspendMonitorPlus.KEY);
        // A missing suspend feature counts as disabled, so a map without key 2 turns off every
        // monitor override.
        return suspendMonitorPlus != null && !suspendMonitorPlus.isShouldSuspend();
    }

    public void sendNetworkCall(long time, String url) {
        if (monitorManager != null && isSdkMonitorEnabled()) {
            monitorManager.sendNetworkCall(time, url);
        }
    }

    /**
     * With permanently true, the map is also written through MonitorLocalStorage, which stores
     * null for an empty map.
     */
    void setSdkFeatures(@NonNull final Map<Integer, TBSdkFeature> sdkFeatures, boolean permanently) {
        this.sdkFeatures = sdkFeatures;
        if (permanently) {
            monitorLocalStorage.setSdkFeatures(sdkFeatures);
        }
    }

    public boolean shouldInitFromMonitor(@NonNull Context context) {
        try {
            return MonitorUtils.isSdkMonitorInstalled(context) && isSdkMonitorEnabled();
        } catch (Exception e) {
            // Any exception, including from the install check, makes this return false.
            Logger.d(TAG, "shouldInitFromMonitor fail " + e);
        }

        return false;
    }

    public boolean shouldOverrideConfigUrls() {
        final Pair<String, String> monitorUrls = getConfigUrlsFromMonitor();
        // Values parsed from JSON are empty strings rather than null when a key is missing, so the
        // emptiness checks are needed. Overriding requires both the config URL and the lang URL.
        return  monitorUrls != null &&
                !TextUtils.isEmpty(monitorUrls.first) && // check config url from monitor
                !TextUtils.isEmpty(monitorUrls.second); // check lang url from monitor
    }
}
