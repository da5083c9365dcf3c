/*
 * Posts JSON objects to a fixed analytics base URL under two paths: one for general events and one
 * for GUEH exceptions. setHttpManager builds the KibanaApiService implementation, so both send
 * methods must come after it. Each send method turns any exception raised while building or
 * starting the request into callback.onError with an HttpError.
 */
package com.cyratra.android.plus.common.network.handlers;

import android.util.Log;

import androidx.annotation.Keep;

import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.NetworkExecutable;
import com.cyratra.lightnetwork.dynamic_url.annotations.Body;
import com.cyratra.lightnetwork.dynamic_url.annotations.POST;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import org.json.JSONObject;

@Keep
public class KibanaHandler extends BaseHandler {

    private static final String TAG = "KibanaHandler";
    private static final String KIBANA_BASE_URL = "https://analytics.example/putes";
    /**
     * Both suffixes are used as annotation values below, and Java only accepts compile-time
     * constants there, so these must stay static final literals.
     */
    private static final String KIBANA_INDEX_SUFFIX_EVENT = "/mobile";
    private static final String KIBANA_INDEX_SUFFIX_GUEH = "/sdk_gueh_exception";
    private KibanaApiService mKibanaApiService;

    public KibanaHandler() {
        super("KibanaHandler");
    }

    public void sendEvent(JSONObject jsonObject, HttpManager.NetworkResponse callback) {
        DynamicRequest dynamicRequest;

        try {
            dynamicRequest = mKibanaApiService.sendEvent(jsonObject);
            if (ISdkPlusCore.isDebug()) {
                Logger.d(TAG, "sendEvent " + dynamicRequest.getFinalUrl());
            }
            // Only sendEvent logs and reports its URL; the exception path below sends without
            // either.
            sendUrlToMonitor(dynamicRequest.getFinalUrl());

            dynamicRequest.execute(callback);

        } catch (Exception ex) {
            Logger.e(TAG, "sendEvent: error " + ex.getLocalizedMessage(), ex);

            if (callback != null) {
                // With a null callback, the failure is only logged.
                callback.onError(new HttpError(ex.getLocalizedMessage()));
            }
        }
    }

    public void sendGUEHExceptionToKibana(JSONObject jsonObject, HttpManager.NetworkResponse callback) {
        DynamicRequest dynamicRequest;

        try {
            dynamicRequest = mKibanaApiService.sendGUEHExceptionToKibana(jsonObject);
            dynamicRequest.execute(callback);

        } catch (Exception ex) {
            Log.e(TAG, "sendEvent: error " + ex.getLocalizedMessage(), ex);

            if (callback != null) {
                callback.onError(new HttpError(ex.getLocalizedMessage()));
            }
        }
    }

    public void setHttpManager(HttpManager httpManager) {
        // Calling this again replaces the implementation, so later sends use the new HttpManager.
        mKibanaApiService =
                new NetworkExecutable(httpManager, KIBANA_BASE_URL)
                        .create(KibanaHandler.KibanaApiService.class);
    }

    interface KibanaApiService {

        /**
         * The JSON object becomes the body of a POST to the base URL plus this suffix.
         */
        @POST(KIBANA_INDEX_SUFFIX_EVENT)
        DynamicRequest sendEvent(@Body JSONObject jsonObject);

        @POST(KIBANA_INDEX_SUFFIX_GUEH)
        DynamicRequest sendGUEHExceptionToKibana(@Body JSONObject jsonObject);
    }
}
