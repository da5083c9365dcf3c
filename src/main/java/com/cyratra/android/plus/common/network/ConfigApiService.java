/*
 * Declares how config and language-config requests are built. Each takes a path and query
 * parameters, and the config one also takes a user agent; both return a DynamicRequest. ApiService
 * holds the bare GET declarations.
 */
package com.cyratra.android.plus.common.network;

import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.annotations.GET;

import java.util.Map;

public interface ConfigApiService {
    interface ApiService {

        @GET
        DynamicRequest getConfig();

        @GET
        DynamicRequest getLanguagesConfig();
    }

    DynamicRequest getConfigRequest(String path, String userAgent, Map<String, String> queryParams);

    DynamicRequest getLanguagesConfigRequest(String path, Map<String, String> queryParams);

    ApiService getApiService();
}
