/*
 * Sends events as GET requests to one fixed URL, passing the category, publisher, data and an
 * optional custom_data as query parameters. setHttpManager creates the KustoApiService
 * implementation and must be called before sending. The short sendEvent overload delegates to the
 * long one. The long one picks the interface overload by whether customData is present and reports
 * the URL to the monitor before executing.
 */
package com.cyratra.android.plus.common.network.handlers;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.NetworkExecutable;
import com.cyratra.lightnetwork.dynamic_url.annotations.GET;
import com.cyratra.lightnetwork.dynamic_url.annotations.Query;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

@Keep
public class KustoHandler extends BaseHandler {

    private static final String TAG = "KustoHandler";
    private static final String KUSTO_TR_5_URL = "https://cdn.example/libtrc/tr5";
    private KustoHandler.KustoApiService mKustoApiService;

    public KustoHandler() {
        super("KustoHandler");
    }

    public void sendEvent(
            @NonNull String cat,
            @NonNull String data,
            @Nullable String publisher,
            @Nullable HttpManager.NetworkResponse callback) {
        // The empty customData makes the long overload use the three-parameter request, so no
        // custom_data parameter is added.
        sendEvent(cat, data, publisher, "", callback);
    }

    public void setHttpManager(HttpManager httpManager) {
        mKustoApiService =
                new NetworkExecutable(httpManager, KUSTO_TR_5_URL)
                        .create(KustoHandler.KustoApiService.class);
    }

    public void sendEvent(
            @NonNull String cat,
            @NonNull String data,
            @Nullable String publisher,
            @Nullable String customData,
            @Nullable HttpManager.NetworkResponse callback) {
        DynamicRequest dynamicRequest;

        try {
            // A null or empty publisher becomes "", so the service never receives null for it.
            if (TextUtils.isEmpty(publisher)) {
                publisher = "";
            }

            // Example: cat "c", data "d", publisher null and customData null call sendEvent("c",
            // "", "d"); a customData of "x" would add custom_data=x.
            if (TextUtils.isEmpty(customData)) {
                dynamicRequest = mKustoApiService.sendEvent(cat, publisher, data);
            } else {
                dynamicRequest = mKustoApiService.sendEvent(cat, publisher, data, customData);
            }

            if (ISdkPlusCore.isDebug()) {
                Logger.d(TAG, "sendEvent " + dynamicRequest.getFinalUrl());
            }
            sendUrlToMonitor(dynamicRequest.getFinalUrl());

            dynamicRequest.execute(callback);

        } catch (Exception ex) {
            // Covers a null mKustoApiService before setHttpManager as well as errors while
            // building or starting the request. The callback, if any, receives an HttpError.
            Log.e(TAG, "sendEvent: error " + ex.getLocalizedMessage(), ex);

            if (callback != null) {
                callback.onError(new HttpError(ex.getLocalizedMessage()));
            }
        }
    }

    interface KustoApiService {

        @GET
        DynamicRequest sendEvent(
                @Query("cat") String category,
                @Query("publisher") String publisher,
                @Query("data") String data);

        @GET
        DynamicRequest sendEvent(
                @Query("cat") String category,
                @Query("publisher") String publisher,
                @Query("data") String data,
                @Query("custom_data") String customData);
    }
}
