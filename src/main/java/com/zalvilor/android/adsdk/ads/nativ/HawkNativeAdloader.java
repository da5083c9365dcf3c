/*
 * Loads one native ad over HTTP, turns the parsed response into a HawkNativeAd and drives its
 * click and tracking behaviour. loadAd copies the config map into fields and calls requestAd,
 * which sends the request with getParams; results come back through the Volley success and error
 * callbacks. On success the response is parsed into mNativeData, and convertToHawkNativeAd builds
 * the ad, notifies the listener and fires the load-tracking URLs. registerNativeAdview should
 * follow a successful load so mNativeData is set: it fires the expose URLs and hooks clicks across
 * the view tree. onClick then notifies the listener, fires the click URLs and opens the click
 * target.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.zalvilor.android.adsdk.ads.entity.NativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.JSONParser;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.util.Utils;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class HawkNativeAdloader implements INativeAdloader, View.OnClickListener, View.OnTouchListener {

    /**
     * Also passed as the request tag to RequestManager.getAdContent.
     */
    public final String TAG = HawkNativeAdloader.class.getSimpleName();
    /**
     * The constants up to TYPE_CODE are keys that loadAd reads from the caller's config map.
     */
    public static final String HAWK_APP_ID = "hawkappid";
    public static final String HAWK_UNIT_ID = "hawkunitId";
    public static final String APP_KEY = "appkey";
    public static final String UNIT_KEY = "unitIdKey";
    public static final String SERVER_SDKID = "serverSdkId";
    public static final String SESSION_ID = "sessionId";
    public static final String CSESSION_ID = "cSessionId";
    public static final String REQUEST_URL = "requestUrl";
    public static final String TYPE_CODE = "typeCode";
    private HkNativeAdListener mHkNativeAdListener;
    private Context mContext;
    private String mAppkey;
    private String mAdUnitId;
    private String mAdUnitKey;
    private String mApppId;
    private String sessionId;
    private String cSessionId;
    private String requestUrl;
    private String requestTypeCode;
    private String sdkTypeId;
    private JSONParser mParser;
    /**
     * Stays null until a non-empty response parses, so every report loop and getDigits check it
     * first.
     */
    private NativeData mNativeData;
    /**
     * Null until convertToHawkNativeAd runs, so getAd returns null before a successful load.
     */
    private HawkNativeAd mHawkNativeAd;
    private View mAdView;


    public HawkNativeAdloader() {
        mParser = JSONParser.getInstance();
    }


    @Override
    public String getDigits() {
        // Returns the MD5 of the ad title, or an empty string while no ad data is loaded.
        if (mNativeData != null) {
            return Utils.stringToMD5(mNativeData.getTitle());
        }
        return "";
    }

    @Override
    public boolean loadAd(@NonNull Context context, @NonNull Map map, Class<HawkNativeAdapter> aClass, @NonNull HkNativeAdListener hkNativeAdListener) {

        mContext = context;
        // Each value is cast to String, so a non-String entry throws ClassCastException; missing
        // keys leave the field null, and getParams later replaces most of those with "NIL".
        mApppId = (String) map.get(HAWK_APP_ID);
        mAdUnitId = (String) map.get(HAWK_UNIT_ID);
        mAppkey = (String) map.get(APP_KEY);
        mAdUnitKey = (String) map.get(UNIT_KEY);
        sessionId = (String) map.get(SESSION_ID);
        cSessionId = (String) map.get(CSESSION_ID);
        requestUrl = (String) map.get(REQUEST_URL);
        requestTypeCode = (String) map.get(TYPE_CODE);
        sdkTypeId = (String) map.get(SERVER_SDKID);

        mHkNativeAdListener = hkNativeAdListener;
        // True only means the request was sent; the ad itself arrives later through the listener.
        return requestAd();
    }

    @Override
    public void registerNativeAdview(View view) {
        this.mAdView = view;
        // The click and touch listeners go on the view and, recursively, on every descendant.
        setListener(mAdView, this, this);
        //report third server
        if (mNativeData != null && mNativeData.getExposeReport() != null && mNativeData.getExposeReport().size() > 0) {
            for (String url : mNativeData.getExposeReport()) {
                EventTrace.getInstance(mContext).repoThirdServer(url);
            }
        }

    }

    @Override
    public void registerNativeListener(HkNativeAdListener hkNativeAdListener) {
        mHkNativeAdListener = hkNativeAdListener;
    }

    @Override
    public void unregisterView() {
        if (mAdView != null) {
            // Passing null for both listeners removes them from the whole tree set up by
            // registerNativeAdview.
            setListener(mAdView, null, null);
        }
    }

    @Override
    public INativeAd getAd() {
        return mHawkNativeAd;
    }

    private void setListener(View view, View.OnClickListener clickListener, @Nullable View.OnTouchListener touchListener) {
        // A null view ends the recursion at once.
        if (view != null) {
            view.setOnClickListener(clickListener);
            view.setOnTouchListener(touchListener);
        } else {
            return;
        }
        // Depth-first walk: a child ViewGroup recurses into its own children before the next
        // sibling is visited.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                setListener(child, clickListener, touchListener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Order is listener callback, then click-tracking URLs, then the browser launch.
        if (mHkNativeAdListener != null) {
            mHkNativeAdListener.onAdClick();
        }
        //report third server
        if (mNativeData != null && mNativeData.getClickReport() != null && mNativeData.getClickReport().size() > 0) {
            for (String url : mNativeData.getClickReport()) {
                EventTrace.getInstance(mContext).repoThirdServer(url);
            }
        }

        if (mNativeData != null && !TextUtils.isEmpty(mNativeData.getClickTarget())) {
            openBrowser(mNativeData.getClickTarget());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view still dispatches the click to
        // onClick.
        return false;
    }


    private boolean requestAd() {
        // URLUtil.isValidUrl is false for null or malformed URLs; then no request is made and no
        // listener callback fires.
        if (URLUtil.isValidUrl(requestUrl)) {
            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        L.i_r("native request success");
                        L.i("native request response : " + response);
                        try {
                            // Any parse or conversion exception is caught and only logged, so the
                            // listener gets no callback in that case.
                            mNativeData = mParser.parseNativeData(response);

                            if (mNativeData != null) {
                                convertToHawkNativeAd(mNativeData);
                            }

                        } catch (Exception e) {
                            L.e(e);
                        }

                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    L.e("native request data error");
                    if (mHkNativeAdListener != null) {
                        // Connection and timeout errors are reported as code 2 and server errors
                        // as code 0; other error types reach no listener callback.
                        if (error != null && (error instanceof NoConnectionError || error instanceof TimeoutError)) {
                            mHkNativeAdListener.onNativeAdFailed(2);
                        } else if (error != null && error instanceof ServerError) {
                            mHkNativeAdListener.onNativeAdFailed(0);
                        }
                    }
                    // Logs the raw response body when the failed response carried one.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        L.e_r("native request data error : " + new String(error.networkResponse.data));
                    }
                }
            };

            RequestManager.getInstance(mContext).getAdContent(mContext, TAG, requestUrl, getParams(), success, errorListener);
            return true;

        } else {
            L.i_r("invalid native request url");
            return false;
        }
    }

    /**
     * Builds the ad from the parsed data and notifies the listener.
     */
    private HawkNativeAd convertToHawkNativeAd(NativeData nativeData) {
        // Copies title, text, CTA, rating, icons and screenshots one by one into a new ad object.
        mHawkNativeAd = new HawkNativeAd();
        mHawkNativeAd.setAdTitle(nativeData.getTitle());
        mHawkNativeAd.setAdDescription(nativeData.getText());
        mHawkNativeAd.setCallToAction(nativeData.getCta());
        mHawkNativeAd.setAdStarRate(nativeData.getRating());
        mHawkNativeAd.setAdIcons(nativeData.getIcon());
        mHawkNativeAd.setAdImages(nativeData.getScreenshots());
        if (mHkNativeAdListener != null) {
            mHkNativeAdListener.onNativeAdLoaded(mHawkNativeAd);
            //report third server
            if (nativeData.getLoadReport() != null && nativeData.getLoadReport().size() > 0) {
                for (String url : nativeData.getLoadReport()) {
                    EventTrace.getInstance(mContext).repoThirdServer(url);
                }
            }

        }

        return mHawkNativeAd;


    }

    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        // Example: an id of "" or "NIL" is replaced by the stored "app_id" preference (default
        // "NIL"), and the result is kept in the field for later requests.
        mApppId = TextUtils.isEmpty(mApppId) || "NIL".equals(mApppId) ?
                SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "NIL") : mApppId;
        params.put("appId", mApppId == null ? "NIL" : mApppId);
        // Width, height and type are fixed values and do not depend on the config map.
        params.put("adW", String.valueOf(0));
        params.put("adH", String.valueOf(0));

        params.put("spaceId", mAdUnitId == null ? "NIL" : mAdUnitId);
        params.put("appKey", TextUtils.isEmpty(mAppkey) ? "NIL" : mAppkey);
        params.put("spaceKey", mAdUnitKey == null ? "NIL" : mAdUnitKey);
        params.put("ssnId", sessionId == null ? "NIL" : sessionId);
        params.put("cssnId", cSessionId == null ? "NIL" : cSessionId);
        // Unlike the fields above, typeCode and sdkId get no "NIL" fallback and are sent as
        // stored, null included.
        params.put("typeCode", requestTypeCode);
        params.put("sdkId", sdkTypeId);
        params.put("type", String.valueOf(5));
        return params;

    }

    private void openBrowser(String destUrlStr) {
        if (destUrlStr != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(destUrlStr));
                mContext.startActivity(intent);
            } catch (Exception e) {
                L.e_r(e, "open broswer error: %1$s", destUrlStr);
            }
        }
    }
}
