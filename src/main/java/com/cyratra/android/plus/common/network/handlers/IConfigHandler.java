package com.cyratra.android.plus.common.network.handlers;

import com.google.gson.Gson;
import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.network.Callback;
import com.cyratra.android.plus.core.LanguagesConfig;
import com.cyratra.android.plus.core.SdkPlusConfig;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.util.Map;

/**
 * Implementations need setHttpManager before any fetch. enableMonitorMode also relies on the
 * manager and the monitor being set first.
 */
public interface IConfigHandler {

    /**
     * Set monitor mode ApiService
     */
    void enableMonitorMode();

    /**
     * Fetch config from the network
     *
     * @param publisherName publisher name
     * @param configId config id
     * @param queryParams query parameters
     * @param callback callback for config completed
     */
    void getConfig(
        String publisherName,
        String configId,
        Map<String, String> queryParams,
        Callback<SdkPlusConfig> callback);

    /**
     * Parser set up for config types, including the LocalizationStrings adapter. It may be null
     * before setHttpManager.
     */
    Gson getGson();

    /**
     * Fetch languages config from the network
     *
     * @param publisherName publisher name
     * @param queryParams query parameters
     * @param callback callback for languages config completed
     */
    void getLanguagesConfig(
        String publisherName,
        Map<String, String> queryParams,
        Callback<LanguagesConfig> callback);

    /**
     * Creates the request service and the parser. It must be called before any fetch or before
     * enableMonitorMode.
     */
    void setHttpManager(HttpManager httpManager);

    /**
     * Used for URL reporting and, in monitor mode, for override URLs and response bodies.
     */
    void setMonitorManager(MonitorHelper monitorHelper);
}
