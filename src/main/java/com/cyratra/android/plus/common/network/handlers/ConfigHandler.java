/*
 * Fetches the main config and the languages config, parses them with Gson into SdkPlusConfig and
 * LanguagesConfig, and delivers the result through a Callback. setHttpManager must run first,
 * because it creates the request service and the Gson instance. enableMonitorMode then wraps that
 * service with monitor overrides, which also needs the MonitorHelper to be set. Each fetch builds
 * a request, reports its URL to the monitor and executes it. Build, transport and parsing failures
 * all go to callback.onFailure when a callback is given.
 */
package com.cyratra.android.plus.common.network.handlers;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.network.Callback;
import com.cyratra.android.plus.common.network.ConfigApiService;
import com.cyratra.android.plus.core.LanguagesConfig;
import com.cyratra.android.plus.core.SdkPlusConfig;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.net.HttpURLConnection;
import java.util.Map;

public class ConfigHandler extends BaseHandler implements IConfigHandler {
    private static final String TAG = "ConfigHandler";
    /**
     * Null until setHttpManager runs. It carries the LocalizationStrings adapter, so getGson is
     * only useful after that call.
     */
    private Gson gson;
    private ConfigApiService configApiService;
    private HttpManager httpManager;

    public ConfigHandler() {
        super("ConfigHandler");
    }

    @Override
    public void enableMonitorMode() {
        // Wraps the current service's default ApiService. Calling setHttpManager afterwards
        // replaces configApiService with a plain ConfigApiServiceImp, which drops the monitor
        // overrides.
        this.configApiService = new ConfigApiServiceMonitorImp(httpManager, configApiService.getApiService(), this.monitorHelper);
    }


    @Override
    public void getConfig(@NonNull String publisherName,
                          @NonNull String configId,
                          @NonNull Map<String, String> queryParams,
                          @Nullable final Callback<SdkPlusConfig> callback) {
        DynamicRequest getConfigRequest;

        try {
            getConfigRequest = configApiService.getConfigRequest(publisherName, configId, queryParams);
            // The URL is reported before anything runs, including when the monitor override
            // response below is used and nothing is sent.
            sendUrlToMonitor(getConfigRequest.getFinalUrl());

            if (ISdkPlusCore.isDebug()) {
                Logger.d(TAG, "getConfigId " + getConfigRequest.getFinalUrl());
            }
            HttpManager.NetworkResponse networkResponse = new HttpManager.NetworkResponse() {
                @Override
                public void onError(HttpError httpError) {
                    Log.e(TAG, "getConfigId: error " + httpError);
                    if (callback != null) {
                        callback.onFailure(new Throwable(httpError.toString()));
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        String jsonResponse = response.mMessage;
                        SdkPlusConfig sdkPlusConfig = null;

                        // An empty or null body skips parsing, which leaves the config null so it
                        // is reported as a failure below.
                        if (!TextUtils.isEmpty(jsonResponse)) {
                            sdkPlusConfig = gson.fromJson(jsonResponse, SdkPlusConfig.class);
                        }

                        if (sdkPlusConfig != null) {
                            Logger.d(TAG, "getConfigId success " + jsonResponse);
                            if (callback != null) {
                                // If the caller's onResponse throws, the exception lands in the
                                // catch below, so the same callback can then also receive
                                // onFailure.
                                callback.onResponse(sdkPlusConfig, response.toString());
                            }
                        } else {
                            // Thrown only to reach the catch block, which turns it into onFailure
                            // with this message.
                            throw new Exception("Config is null");
                        }

                    } catch (Throwable ex) {
                        Logger.e(TAG, "getConfigId: error " + ex.getLocalizedMessage(), ex);
                        if (callback != null) {
                            // Unlike the outer catch, this keeps the original exception as the
                            // cause.
                            callback.onFailure(new Throwable(ex.getLocalizedMessage(), ex));
                        }
                    }
                }
            };
            // A non-empty override from the monitor replaces the network call entirely. It is fed
            // to the same handler with status 204, so parsing and callbacks behave as they would
            // for a real reply.
            String fakeResponse = (monitorHelper == null) ? null : monitorHelper.getOverrideConfigResponse();
            if (!TextUtils.isEmpty(fakeResponse)) {
                Logger.d(TAG, "getConfigId: fake response using monitor");
                networkResponse.onResponse(new HttpResponse(HttpURLConnection.HTTP_NO_CONTENT, fakeResponse, null));
            } else {
                getConfigRequest.execute(networkResponse);
            }
        } catch (Exception ex) {
            // Reached when the request cannot be built or started, for example when
            // configApiService is still null because setHttpManager was never called. Only the
            // message is kept.
            Log.e(TAG, "getConfigId: error " + ex.getLocalizedMessage(), ex);
            if (callback != null) {
                callback.onFailure(new Throwable(ex.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    @Override
    public void getLanguagesConfig(@NonNull String publisherName,
                                   @NonNull Map<String, String> queryParams,
                                   @Nullable final Callback<LanguagesConfig> callback) {
        DynamicRequest getLanguagesConfigRequest;

        try {
            getLanguagesConfigRequest = configApiService.getLanguagesConfigRequest(publisherName, queryParams);
            sendUrlToMonitor(getLanguagesConfigRequest.getFinalUrl());

            if (ISdkPlusCore.isDebug()) {
                Logger.d(TAG, "getLanguagesConfig " + getLanguagesConfigRequest.getFinalUrl());
            }
            // Unlike getConfig, there is no monitor override response here, so this always goes to
            // the network.
            getLanguagesConfigRequest.execute(new HttpManager.NetworkResponse() {


                @Override
                public void onError(HttpError httpError) {
                    Log.e(TAG, "getLanguagesConfig: error " + httpError);

                    if (callback != null) {
                        callback.onFailure(new Throwable(httpError.toString()));
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        String jsonResponse = response.mMessage;
                        LanguagesConfig langConfig = null;

                        if (!TextUtils.isEmpty(jsonResponse)) {
                            langConfig = gson.fromJson(jsonResponse, LanguagesConfig.class);
                        }

                        if (langConfig != null) {
                            Logger.d(TAG, "getLanguagesConfig success " + jsonResponse);

                            if (callback != null) {
                                callback.onResponse(langConfig, response.toString());
                            }

                        } else {
                            throw new Exception("LanguagesConfig is null");
                        }

                    } catch (Throwable ex) {
                        // The failure passed on keeps only the message, not the exception as its
                        // cause.
                        Log.e(TAG, "getLanguagesConfig: error " + ex.getLocalizedMessage());

                        if (callback != null) {
                            callback.onFailure(new Throwable(ex.getLocalizedMessage()));
                        }
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, "getLanguagesConfig: error " + ex.getLocalizedMessage(), ex);

            if (callback != null) {
                callback.onFailure(new Throwable(ex.getLocalizedMessage()));
            }
        }
    }

    @Override
    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
        this.configApiService = new ConfigApiServiceImp(httpManager);
        // The custom adapter handles every LocalizationStrings value met while parsing either
        // config.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(LocalizationStrings.class, new LocalizationStrings.LocalizationStringsJsonAdapter())
                .create();
    }
}
