/*
 * Wraps a single Volley RequestQueue shared by all callers. Requests are queued as anonymous
 * CommonRequest subclasses that supply form parameters, headers or a report body. Instances come
 * only from getInstance, which also creates the queue from the given context. The other methods
 * add to that queue and tag requests, so cancelRequestByTAG can drop them. The requestFunc
 * variants can take timeout and retry settings from SharedPreferences, and the two report methods
 * post a JSON body to reportUrl, one through listeners and one by blocking on a RequestFuture.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import dev.config.app.flags.DevModeFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class OpenAPIClient {

    private static OpenAPIClient mOpenAPIClient = null;
    /**
     * Static, and created once from the first context passed to getInstance; later contexts do not
     * replace it.
     */
    private static RequestQueue mQueue;
    /**
     * Holds the most recently built request; each send method overwrites it before queueing.
     */
    private CommonRequest mCommonRequest;

    private OpenAPIClient(Context ctx) {
    }

    public static OpenAPIClient getInstance(Context ctx) {
        if (null == mQueue) {
            mQueue = Volley.newRequestQueue(ctx);
        }
        // mOpenAPIClient is only read here, so each call hands back a new wrapper, and all of them
        // share the static queue.
        if (mOpenAPIClient == null) {
            return new OpenAPIClient(ctx);
        }

        return mOpenAPIClient;
    }

    /**
     * The report server's address; the system property adsdk.report.url points it elsewhere.
     */
    private static String reportUrl() {
        return System.getProperty("adsdk.report.url", "https://report.adsdk.example/api/log");
    }

    public static RequestQueue getRequestQueue() {
        return mQueue;
    }

    /**
     * Cancels every queued request carrying this tag, such as the adSdk_request_tag that
     * InitConfigManager puts on config requests. Volley does not call the listeners of cancelled
     * requests.
     */
    public void cancelRequestByTAG(String tag) {
        if (null != mQueue) {
            mQueue.cancelAll(tag);
        }
    }

    /**
     * Sends a GET request
     */
    public void getRequestFunc(String tag, String urlAddress,
                               Response.Listener<String> responseListener,
                               Response.ErrorListener errorListener) {
        mCommonRequest = new CommonRequest(urlAddress, responseListener, errorListener) {
        };
        mCommonRequest.setTag(tag);
        mQueue.add(mCommonRequest);
    }

    /**
     * Sends a POST request
     */
    public void postRequestFunc(String tag, String urlAddress,
                                Response.Listener<String> responseListener,
                                Response.ErrorListener errorListener,
                                final Map mParam) {
        // Method 1 is Volley's POST, and the caller's map is supplied through getParams exactly as
        // given.
        mCommonRequest = new CommonRequest(1, urlAddress, responseListener, errorListener) {
            protected Map<String, String> getParams() {
                return mParam;
            }
        };
        mCommonRequest.setTag(tag);
        mQueue.add(mCommonRequest);
    }


    /**
     * Sends a request
     *
     * @param mParam           sent message
     */
    public void requestFunc(final Context context, int method, String tag, String urlAddress, Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener,
                            final Map mParam, boolean isRetry) {
        // method is passed straight through as the Volley method code, and the caller's map is
        // supplied through getParams.
        mCommonRequest = new CommonRequest(method, urlAddress, responseListener, errorListener) {
            protected Map<String, String> getParams() {
                return mParam;
            }
        };
        // Retry settings apply only when isRetry is true and timeoutTime is stored above 0. That
        // value becomes the per-attempt timeout and timeoutCount the number of retries, and a
        // backoff of 1.0 keeps every attempt's timeout the same. So timeoutTime 5000 with
        // timeoutCount 2 allows up to three attempts of 5000 ms each, and the response cache is
        // turned off.
        if (isRetry) {
            int timeoutTime = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 0);
            if (timeoutTime > 0) {
                int timeOut = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutWaitTime", 0);
                int timeOutCount = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutCount", 0);
                mCommonRequest.setRetryPolicy(new DefaultRetryPolicy(SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 10000), timeOutCount, 1.0F));
                mCommonRequest.setShouldCache(false);
            }

        }
        mCommonRequest.setTag(tag);
        // The body is built here only for the log line. Any exception while building it is logged,
        // and the request is still queued.
        String message = "";
        try {
            message = new String(mCommonRequest.getBody());
            L.i(true, "request body is : %1$s",message);
        } catch (Exception e1) {
            L.e(e1, "bad body parameter");
        }
        mQueue.add(mCommonRequest);
    }

    /**
     * Posts a gzipped report
     */
    public void requestRepoPost(Response.Listener<String> responseListener,
                                Response.ErrorListener errorListener, JSONObject jsonObject) {
        // The report body is the JSON object's text returned by getGzipOutput. The headers declare
        // JSON with gzip content encoding and ask for the connection to be closed.
        CommonRequest stringRequest = new CommonRequest(8, reportUrl(), responseListener, errorListener) {

            @Override
            public String getGzipOutput() {
                String message = jsonObject.toString();
                if (DevModeFlags.enabled) {
                    L.i(true, "repoAdEvent requestRepoPost body:" + message);
                }
                return message;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Connection", "close");
                headers.put("Content-Type", "application/json");
                headers.put("Content-Encoding", "gzip");
                return headers;
            }
        };
        // No tag is set, so cancelRequestByTAG cannot remove report posts.
        mQueue.add(stringRequest);
    }

    /**
     * Blocks the calling thread for up to 300 seconds. It returns true once any response arrives,
     * and false on interruption, on a Volley error (ExecutionException) or on timeout. A default
     * Volley queue delivers results on the main thread, so calling this from that thread waits out
     * the full timeout.
     */
    public boolean requestSynRepoPost(JSONObject jsonObject) {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future acts as both listener and error listener, so get below either returns the
        // response or throws with the Volley error wrapped inside.
        CommonRequest stringRequest = new CommonRequest(8, reportUrl(), future, future) {

            @Override
            public String getGzipOutput() {
                String message = jsonObject.toString();
                if (DevModeFlags.enabled) {
                    L.i(true, "repoAdEvent requestSynRepoPost body:" + message);
                }
                return message;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Connection", "close");
                headers.put("Content-Type", "application/json");
                headers.put("Content-Encoding", "gzip");
                return headers;
            }
        };
        mQueue.add(stringRequest);
        try {
            String response = future.get(300, TimeUnit.SECONDS);
            if (DevModeFlags.enabled) {
                L.i(true, "repoAdEvent requestSynRepoPost response:" + response);
            }
            return true;
        } catch (InterruptedException e) {
            if (DevModeFlags.enabled) {
                L.e(true, "repoAdEvent requestSynRepoPost error:InterruptedException");
            }
            return false;
        } catch (ExecutionException e) {
            if (DevModeFlags.enabled) {
                L.e(true, "repoAdEvent requestSynRepoPost error:ExecutionException --VolleyError6");
            }
            return false;
        } catch (TimeoutException e) {
            if (DevModeFlags.enabled) {
                L.e(true, "repoAdEvent requestSynRepoPost error:TimeoutException");
            }
            return false;
        }
    }

    /**
     * Sends a GET request with headers
     */
    public void getRequestFunc(String tag, String urlAddress, final Map<String, String> headers,
                               Response.Listener<String> responseListener,
                               Response.ErrorListener errorListener) {
        // The caller's map becomes the complete header set of this request.
        mCommonRequest = new CommonRequest(urlAddress, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        mCommonRequest.setTag(tag);
        mQueue.add(mCommonRequest);
    }


    /**
     * Sends a request with headers
     *
     * @param mParam           sent message
     */
    public void requestFunc(final Context context, int method, String tag, String urlAddress, Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener,
                            final Map mParam, final Map<String, String> headers, boolean isRetry) {
        // Works like the other requestFunc, with the caller's headers added; the retry and
        // body-logging steps below match it.
        mCommonRequest = new CommonRequest(method, urlAddress, responseListener, errorListener) {

            protected Map<String, String> getParams() {
                return mParam;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        if (isRetry) {
            int timeoutTime = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 0);
            if (timeoutTime > 0) {
                int timeOut = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutWaitTime", 0);
                int timeOutCount = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutCount", 0);
                mCommonRequest.setRetryPolicy(new DefaultRetryPolicy(SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 10000), timeOutCount, 1.0F));
                mCommonRequest.setShouldCache(false);
            }

        }
        mCommonRequest.setTag(tag);
        String message = "";
        try {
            message = new String(mCommonRequest.getBody());
            L.i(true, "request body is : %1$s",message);
        } catch (Exception e1) {
            L.e(e1, "bad body parameter");
        }
        mQueue.add(mCommonRequest);
    }


}
