// Stand-in for the content SDK's parent SDK (not served): the device's advertising id, read through
// Google's served ads-identifier library. getAdvertisingId() is null until read, and "" when no id
// can be had (no Play services, or ad tracking limited).
package com.cyratra.android.global_components.advertisingid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdInfo {

    public interface AdvertisingIdCallback {
        void onIdRetrieved(String id);

        void onIdUnavailable();
    }

    @Nullable
    private volatile String advertisingId;

    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Reads the id on a background thread and answers on the main thread.
     */
    public void updateAdvertisingIdAsync(Context context, final AdvertisingIdCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String id;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                id = info.isLimitAdTrackingEnabled() || info.getId() == null ? "" : info.getId();
            } catch (Exception e) {
                id = "";
            }
            advertisingId = id;
            final String result = id;
            mainHandler.post(() -> {
                if (result.isEmpty()) {
                    callback.onIdUnavailable();
                } else {
                    callback.onIdRetrieved(result);
                }
            });
        }, "advertising-id").start();
    }
}
