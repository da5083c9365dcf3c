/*
 * Posts one request for hot topics and reports the outcome through OnTopicsReceivedCallback.
 * getHotTopics builds the URL from a fixed scheme and host plus three caller-given path segments,
 * and sets the app-type, API-key and JSON content-type headers. It sends a body holding the user
 * agent and the current time through the HttpManager reached via SdkCore. A non-empty reply is
 * parsed with Gson into HotTopics.
 */
package com.cyratra.android.hotkeywords;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cyratra.android.SdkCore;
import com.cyratra.android.hotkeywords.model.HotTopics;
import com.cyratra.android.hotkeywords.model.RequestBody;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.HashMap;

/**
 * The TBHotKeywordsNetworkManager class is responsible for handling network requests related to hot keywords.
 * It retrieves hot topics from the backend server using the provided API key, app type, and other request parameters.
 */
class TBHotKeywordsNetworkManager {

    private static final String SCHEME = "https";
    private static final String AUTHORITY = "news-api.cyratra.com";
    public static final String APPLICATION_JSON = "application/json";
    public static final String TABOOLA_API_KEY = "TABOOLA-API-KEY";
    public static final String TABOOLA_APP_TYPE = "TABOOLA-APP-TYPE";
    public static final String CONTENT_TYPE = "Content-Type";


    void getHotTopics(@NonNull String protocolVersion, @NonNull String placementId, @NonNull String publisherKey, @NonNull String methodName, @NonNull String supportedAppType, @NonNull OnTopicsReceivedCallback onTopicsReceivedCallback) {
        // A new SdkCore is created on each call; only its HttpManager is used.
        HttpManager httpManager = new SdkCore().getSdkNetworkManager().getHttpManager();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(TABOOLA_APP_TYPE, supportedAppType);
        headers.put(TABOOLA_API_KEY, publisherKey);
        headers.put(CONTENT_TYPE, APPLICATION_JSON);

        // Segments follow in the order protocolVersion, placementId, methodName; for "v1", "home",
        // "topics" the path is /v1/home/topics. appendPath encodes each segment, so a slash inside
        // placementId does not add a level.
        String baseUrl = new Uri.Builder()
                .scheme(SCHEME)
                .authority(AUTHORITY)
                .appendPath(protocolVersion)
                .appendPath(placementId)
                .appendPath(methodName)
                .build()
                .toString();

        // Standard Java property lookup, which returns null when the property is unset; the value
        // is passed on unchanged.
        String userAgent = System.getProperty("http.agent");
        // The timestamp is sent as decimal epoch milliseconds in string form.
        String requestBodyString = new RequestBody(userAgent, String.valueOf(System.currentTimeMillis())).generateRequestBody().toString();

        httpManager.post(baseUrl, requestBodyString, headers, null, null, new HttpManager.NetworkResponse() {
            @Override
            public void onError(HttpError error) {
                // Only the error's message text is carried into the Throwable.
                onTopicsReceivedCallback.onTopicsReceivedFailed(new Throwable(error.mMessage));
            }

            @Override
            public void onResponse(HttpResponse response) {
                String jsonBody = response.mMessage;
                // An empty or null body is not parsed, and no callback is invoked for it.
                if (!TextUtils.isEmpty(jsonBody)) {
                    Gson gson = new Gson();
                    // A body that is not valid JSON is reported through the failure callback.
                    HotTopics hotTopics;
                    try {
                        hotTopics = gson.fromJson(jsonBody, HotTopics.class);
                    } catch (JsonParseException e) {
                        onTopicsReceivedCallback.onTopicsReceivedFailed(e);
                        return;
                    }
                    // When Gson yields null, neither callback runs.
                    if (hotTopics != null) {
                        onTopicsReceivedCallback.onTopicsReceivedSuccessful(hotTopics);
                    }
                }
            }
        });
    }

    /**
     * Interface to handle the callback for when hot topics are received or an error occurs.
     */

    interface OnTopicsReceivedCallback {
        /**
         * Called only after a successful parse, always with a non-null HotTopics.
         */
        void onTopicsReceivedSuccessful(HotTopics hotTopics);

        /**
         * Called for an HTTP error or a JsonParseException from the response body.
         */
        void onTopicsReceivedFailed(Throwable throwable);
    }
}
