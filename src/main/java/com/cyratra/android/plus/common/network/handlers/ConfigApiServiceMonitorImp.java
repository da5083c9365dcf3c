/*
 * Lets a MonitorHelper redirect the config and languages requests to other URLs. The constructor
 * reads the override pair once and builds a separate ApiService for each non-empty URL. Each
 * request getter uses its override if one exists and the default otherwise. Only a service that is
 * a ConfigApiServiceImp.ApiServiceImp receives the publisher, config id and query; any other
 * service gets the argument-free call.
 */
package com.cyratra.android.plus.common.network.handlers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.network.ConfigApiService;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.NetworkExecutable;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.util.Map;

class ConfigApiServiceMonitorImp implements ConfigApiService {
    private final ApiService mDefaultApiService;
    /**
     * When getConfigUrlsFromMonitor returns null, neither branch below runs and both fields stay
     * null.
     */
    private ApiService mConfigApiService;
    private ApiService mLanguagesConfigApiService;

    /**
     * Constructor of ConfigApiServiceMonitorImp
     *
     * @param httpManager       The http manager
     * @param defaultApiService Default api service
     * @param monitorHelper     Source of the overriding config urls
     */
    ConfigApiServiceMonitorImp(@NonNull HttpManager httpManager,
                               @NonNull ApiService defaultApiService,
                               @NonNull MonitorHelper monitorHelper
    ) {
        mDefaultApiService = defaultApiService;

        Pair<String, String> urlsPair = monitorHelper.getConfigUrlsFromMonitor();
        if (urlsPair != null) {
            String configUrl = urlsPair.first;
            if (!TextUtils.isEmpty(configUrl)) {
                // Services built here come from the plain ApiService interface, so the instanceof
                // check in getConfigRequest fails for them.
                mConfigApiService = new NetworkExecutable(httpManager, configUrl).create(ApiService.class);
            } else {
                // Fall back to default
                mConfigApiService = defaultApiService;
            }

            String languagesUrl = urlsPair.second;
            if (!TextUtils.isEmpty(languagesUrl)) {
                mLanguagesConfigApiService = new NetworkExecutable(httpManager, languagesUrl).create(ApiService.class);
            } else {
                mLanguagesConfigApiService = null;
            }
        }
    }

    /**
     * Returns the default even when overrides exist, so a caller that builds a new service from
     * this value gets the non-monitor one.
     */
    @Override
    public ApiService getApiService() {
        return mDefaultApiService;
    }

    @Override
    public DynamicRequest getConfigRequest(
            @NonNull String publisherName, @NonNull String configId, @NonNull Map<String, String> queryParams) {
        // A null override means the default service is used, which builds the config file's path
        // and query from the arguments; an override URL is requested as it is.
        final ApiService apiService = mConfigApiService != null ? mConfigApiService : mDefaultApiService;
        if (apiService instanceof ConfigApiServiceImp.ApiServiceImp) {
            return ((ConfigApiServiceImp.ApiServiceImp) apiService).getConfig(publisherName, configId, queryParams);
        }

        return apiService.getConfig();
    }

    @Override
    public DynamicRequest getLanguagesConfigRequest(
            @NonNull String publisherName, @NonNull Map<String, String> queryParams) {
        // An empty or absent languages URL leaves the field null here, so the choice works the
        // same way as for the config.
        final ApiService apiService =
                mLanguagesConfigApiService != null ? mLanguagesConfigApiService : mDefaultApiService;
        if (apiService instanceof ConfigApiServiceImp.ApiServiceImp) {
            return ((ConfigApiServiceImp.ApiServiceImp) apiService).getLanguagesConfig(publisherName, queryParams);
        }

        return apiService.getLanguagesConfig();
    }
}
