// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): one request
// built by NetworkExecutable from a service method and its arguments, run through HttpManager.
package com.cyratra.lightnetwork.dynamic_url;

import androidx.annotation.Nullable;

import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class DynamicRequest {

    private final HttpManager httpManager;
    private final String method;
    private final String finalUrl;
    @Nullable
    private final String body;

    DynamicRequest(HttpManager httpManager, String method, String finalUrl, @Nullable String body) {
        this.httpManager = httpManager;
        this.method = method;
        this.finalUrl = finalUrl;
        this.body = body;
    }

    /**
     * The URL as the code names it: base URL, path and encoded query.
     */
    public String getFinalUrl() {
        return finalUrl;
    }

    public void execute(@Nullable HttpManager.NetworkResponse callback) {
        httpManager.execute(method, finalUrl, null, body, body != null ? "application/json" : null, callback);
    }
}
