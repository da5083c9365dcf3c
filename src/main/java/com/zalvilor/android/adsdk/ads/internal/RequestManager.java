/*
 * Forwards ad-content fetches and event reports to OpenAPIClient through one shared instance held
 * in a static field. getInstance keeps the Context from the first call, and later calls return
 * that same object and ignore their argument. getAdContent merges the Tools default parameters
 * with caller data and issues a request, while repoAdEvent turns a ReportEvent into JSON and posts
 * it. Both methods do nothing when the stored context is null.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.internal.report.ReportEvent;
import com.android.volley.Response;
import com.zalvilor.android.adsdk.ads.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {

    private static RequestManager sRequestManager;
    private Context mContext;
    private static String userAgentStr;
    private String ADSDK_REQUEST_TAG = "adSdk_request_tag";
    private String appId = "";

    private RequestManager(Context context) {
        this.mContext = context;
    }

    public static RequestManager getInstance(Context context) {
        if (sRequestManager == null) {
            sRequestManager = new RequestManager(context);
        }

        return sRequestManager;
    }

    /**
     * The context argument goes straight through to requestFunc, while the defaults and the client
     * come from the stored context. If the stored context is null, nothing is sent and no callback
     * fires.
     */
    public void getAdContent(Context context, String unitCode, String imeiOrAndroidId
            , Map<String, String> customData, Response.Listener listener, Response.ErrorListener errorListener) {
        if (mContext != null) {
            Map<String, String> defaultParams = new HashMap<String, String>();
            defaultParams.putAll(Tools.getDefaultParams(mContext));
            // Put after the defaults, so a caller key replaces a default with the same name. A
            // null customData leaves only the defaults.
            if (customData != null) {
                defaultParams.putAll(customData);
            }

            // Starts empty and is passed to requestFunc next to the merged defaults.
            HashMap<String, String> params = new HashMap<>();

            OpenAPIClient.getInstance(mContext).requestFunc(context, 1, unitCode, imeiOrAndroidId, listener, errorListener, defaultParams, params, false);
        }
    }

    public void repoAdEvent(ReportEvent event, Response.Listener listener, Response.ErrorListener errorListener) {
        if (mContext != null) {
            JSONObject params = event.getParams(mContext);

            OpenAPIClient.getInstance(mContext).requestRepoPost(listener, errorListener, params);
        }
    }
}
