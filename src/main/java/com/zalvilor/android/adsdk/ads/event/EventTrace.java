/*
 * Sends ad report events and third-party tracking URLs out through one process-wide instance.
 * repoEvent first hands each event to any data listener registered on HkMobileAds. It then drops
 * the event if there is no context or it needs no report, and stores non-instant events through
 * RepoHandler. Instant events are sent through RequestManager, and a failed request stores them
 * the same way. repoThirdServer checks a URL, fills in a time placeholder, and passes it to
 * OpenAPIClient with the user agent captured when the instance was built.
 */
package com.zalvilor.android.adsdk.ads.event;

import android.content.Context;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.internal.OpenAPIClient;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoHandler;
import com.zalvilor.android.adsdk.ads.internal.report.ReportBase;
import com.zalvilor.android.adsdk.ads.internal.report.ReportEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import dev.config.app.flags.DevModeFlags;

import java.util.HashMap;
import java.util.Map;

public class EventTrace {

  private static EventTrace mEventTrace;

  private Context mContext;

  private String userAgentStr;
  private String repoUrl;

  /**
   * When isSyncGetUserAgent is false, userAgentStr stays null, and repoThirdServer later sends
   * that null as its User-Agent header.
   */
  private EventTrace(Context context, boolean isSyncGetUserAgent) {
    if (isSyncGetUserAgent) {
      userAgentStr = new WebView(context).getSettings().getUserAgentString();
    }
    mContext = context;
  }

  /**
   * Defaults to reading the user agent at construction. Only the arguments of the very first call
   * take effect, since later calls return the cached instance.
   */
  public static EventTrace getInstance(Context mContext) {
    return getInstance(mContext, true);
  }

  public static synchronized EventTrace getInstance(Context mContext, boolean isSyncGetUserAgent) {
    if (mEventTrace == null) {
      synchronized (EventTrace.class) {
        if (mEventTrace == null) {
          mEventTrace = new EventTrace(mContext, isSyncGetUserAgent);
        }
      }
    }
    return mEventTrace;
  }

  public void repoEvent(final ReportEvent reportEvent) {
    // The listener sees every event, before the context and necessity checks, including events
    // that are then neither stored nor sent. The cast means each event passed in must also be a
    // ReportBase.
    if (HkMobileAds.getmDataListener() != null) {
      HkMobileAds.getmDataListener().onCallback((ReportBase) reportEvent);
    }

    if (null == mContext) {
      if (DevModeFlags.enabled) {
        L.e(true, "repoAdEvent--- context==null", new Object[0]);
      }
      return;
    }
    if (!reportEvent.isNecessaryReport()) {
      return;
    }
    // Non-instant events are stored and sent later
    if (!reportEvent.isInstant()) {
      RepoHandler.getInstance(mContext).saveRepoEvent(reportEvent);
      return;
    }
    try {
      if (((ReportBase) reportEvent).getReportType() == 3 || ((ReportBase) reportEvent)
          .getReportType() == 4) {
        new Runnable() {
          @Override
          public void run() {
          }
        }.run();
      }
    } catch (Throwable t) {
      L.e(t);
    }
    // Instant events go out once the config server has named a report address (repoUrl).
    repoUrl = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "repoUrl", "");
    if (repoUrl == null || "".equals(repoUrl)) {
      return;
    }
    Response.Listener<String> listener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        if (DevModeFlags.enabled) {
          L.i(
              true, "repoAdEvent   onResponse:" + response, new Object[0]);
        }
      }
    };
    // On failure, the event joins the same stored path as non-instant events. The server's error
    // body is only logged in dev mode, decoded with the platform charset.
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Keep the event for a later retry
        RepoHandler.getInstance(mContext).saveRepoEvent(reportEvent);
        if (error != null && error.networkResponse != null
            && error.networkResponse.data != null) {
          if (DevModeFlags.enabled) {
            L.e(true, "repoAdEvent--- repo response error : %1$s",
                new String(error.networkResponse.data));
          }
        } else if (error != null) {
          if (DevModeFlags.enabled) {
            L.e(true, "repoAdEvent--- repo response error : %1$s",
                error.getClass().getName());
          }
        }
      }
    };
    // On success, the response body is only logged, and nothing is stored.
    RequestManager.getInstance(mContext).repoAdEvent(reportEvent, listener, errorListener);
  }

  public void repoThirdServer(String repoUrl) {
    if (null == mContext) {
      return;
    }
    // URLs that URLUtil.isValidUrl rejects are dropped without any log.
    if (!URLUtil.isValidUrl(repoUrl)) {
      return;
    }

    // Substitute the timestamp placeholder with the current time
    if (repoUrl.contains("${now_0}")) {
      // Each branch replaces every copy of its placeholder with System.currentTimeMillis(). For
      // example, "t=${now_0}" becomes "t=" followed by the current epoch milliseconds. If both
      // placeholders appear, only ${now_0} is replaced.
      repoUrl = repoUrl
          .replace("${now_0}", String.valueOf(System.currentTimeMillis()));
    } else if (repoUrl.contains("${now_-8}")) {
      repoUrl = repoUrl.replace(
          "${now_-8}", String.valueOf(System.currentTimeMillis()));
    }
    Response.Listener<String> listener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        L.i_r("repo third Ad server success");
        if (null != response && !"".equals(response)) {
          L.i("repo response : %1$s", response);
        }
      }
    };
    // Unlike repoEvent, a failed third-party request is only logged and never stored for a retry.
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (error != null && error.networkResponse != null
            && error.networkResponse.data != null) {
          L.e( "repo response error : %1$s",
              new String(error.networkResponse.data));
        } else {
          L.e("repo response error : %1$s",
              error.getClass().getName());
        }
      }
    };
    // Uses the user agent captured at construction, so this value may be null.
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("User-Agent", userAgentStr);
    OpenAPIClient.getInstance(mContext)
        .getRequestFunc("repoThirdServer", repoUrl, headers, listener, errorListener);
  }
}
