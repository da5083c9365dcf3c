/*
 * Process-wide singleton that loads the SDK's own default native ads and gives one at a time to a
 * single registered listener. loadAd leads to initNativeAd, which either uses data cached in
 * SharedPreferences or asks RequestManager for fresh data. Both paths end in
 * initDefaultNativeDataList, which parses the JSON into a list sorted by weight. It then picks an
 * entry in rotation, skipping apps that are already installed, and turns the pick into a
 * HawkNativeAd. The listener, the list, the current pick and the converted ad are fields shared by
 * every caller of getInstance, so the last listener set receives each result.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.entity.DefaultNativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.JSONParser;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIALoad;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Utils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNativeAdMannager {
    public final String TAG = "DefaultNativeAdMannager";
    /**
     * Rotation counter; it advances on every pick, is never reset, and wraps through modulo the
     * list size.
     */
    private int index = 0;
    private JSONParser mParser = JSONParser.getInstance();

    private String mAdUnitId;
    private static DefaultNativeAdMannager sDefaultNativeAdMannager;
    private static SoftReference<Context> mContextRefrence;
    /**
     * Parsed once. While it holds entries, later data passed to initDefaultNativeDataList is not
     * parsed, and rotation goes on over the old list.
     */
    private List<DefaultNativeData> mDefaultNativeDataList;

    private HawkNativeAd mHawkNativeAd;

    private DefaultNativeData mDefaultNativeData;
    private static final String DEFAULT_NATIVE_STR = "";
    private HkNativeAdListener mHkNativeAdListener;
    private DefaultNativeAdMannager() {
    }

    /**
     * Each call replaces the stored soft Context reference, even when the instance already exists.
     * The instance itself is created once, under the class lock.
     */
    public static DefaultNativeAdMannager getInstance(Context context){
        mContextRefrence = new SoftReference<Context>(context);
        if(sDefaultNativeAdMannager == null){
            synchronized (DefaultNativeAdMannager.class) {
                if(sDefaultNativeAdMannager == null){
                    sDefaultNativeAdMannager = new DefaultNativeAdMannager();
                }
            }
        }
        return sDefaultNativeAdMannager;
    }
    public void loadAd(@NonNull Context context) {
        this.initNativeAd(context);
    }

    /**
     * Needs getMateriel() to be non-null. The result is also stored in mHawkNativeAd, so
     * getHawkNativeAd returns the last ad converted here.
     */
    private HawkNativeAd convertToHawkNativeAd(DefaultNativeData defaultNativeData){
        mHawkNativeAd = new HawkNativeAd();
        mHawkNativeAd.setAdTitle(defaultNativeData.getMateriel().getTitle());
        mHawkNativeAd.setAdDescription(defaultNativeData.getMateriel().getText());
        mHawkNativeAd.setCallToAction(defaultNativeData.getMateriel().getCta());
        mHawkNativeAd.setAdStarRate(defaultNativeData.getMateriel().getRating());
        mHawkNativeAd.setAdIcons(defaultNativeData.getMateriel().getIcon());
        mHawkNativeAd.setAdImages(defaultNativeData.getMateriel().getScreenshots());
        return mHawkNativeAd;
    }
    /**
     * A missing verify key, app id or spaceId is sent as "NIL", and the size fields are always
     * "0". If building the map throws, the error is logged and the partly filled map is returned.
     */
    private Map<String, String> getParams(Context context, String verifyKey) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("verifyKey", TextUtils.isEmpty(verifyKey) ? "NIL" : verifyKey);
            params.put("appId", TextUtils.isEmpty(InitConfigManager.getInstance(context).getAppId()) ? "NIL" : InitConfigManager.getInstance(context).getAppId());
            params.put("spaceId", !TextUtils.isEmpty(mAdUnitId) ? mAdUnitId : "NIL");
            params.put("adW", String.valueOf(0));
            params.put("adH", String.valueOf(0));
        } catch (Exception e) {
            L.e(e);
        }
        return params;
    }

    /**
     * With a cached success, the cached data is delivered at once until it is 24 h (86,400,000 ms)
     * old; after that a new request is made, and the cached data is delivered only if it fails.
     * With no cached success, a network request is always made.
     */
    private synchronized void initNativeAd(Context context) {

        if (SharedPreferenceUtils.getValueOfSharedPreferences(context, "defaultNativeSuccess", false)) {
            // A missing timestamp reads as 0, so the age check below treats the cache as expired
            // and makes a request.
            long nativeTime = SharedPreferenceUtils.getValueOfSharedPreferences(context, "defaultNativeTime", 0L);

            String nativeData = SharedPreferenceUtils.getValueOfSharedPreferences(context, "defaultNativeData", "");
            L.i("default native data :" + nativeData);

            if (System.currentTimeMillis() - nativeTime >= 24 * 60 * 60 * 1000) {

                String verifyKey = SharedPreferenceUtils.getValueOfSharedPreferences(context, "defaultNativeVerifykey", "");
                requestAd(context, verifyKey);
            } else {
                initDefaultNativeDataList(context ,nativeData);
            }

        } else {
            // With no stored key this passes an empty string, which getParams sends as "NIL".
            String verifyKey = SharedPreferenceUtils.getValueOfSharedPreferences(context, "defaultNativeVerifykey", "");
            requestAd(context, verifyKey);
        }

    }
    /**
     * Fails with code 3 both when parsing gives no entries and when every entry is skipped as
     * installed. Nothing is delivered when no listener is set.
     */
    private synchronized void initDefaultNativeDataList(Context context , String data){
        if(mDefaultNativeDataList == null || mDefaultNativeDataList.size() == 0){
            mDefaultNativeDataList = mParser.parseDefaultNativeData(data, context);
            sortList(mDefaultNativeDataList);
        }

        if(mDefaultNativeDataList != null && mDefaultNativeDataList.size() > 0 ){
            // May be null: getDefaultNativeData removes installed apps and returns null once the
            // list runs out.
            mDefaultNativeData = getDefaultNativeData(context);
            if(mHkNativeAdListener != null){
                if(mDefaultNativeData != null){
                    mHkNativeAdListener.onNativeAdLoaded(convertToHawkNativeAd(mDefaultNativeData));
                }else{
                    mHkNativeAdListener.onNativeAdFailed(3);
                }
            }
        }else{
            if(mHkNativeAdListener != null){
                mHkNativeAdListener.onNativeAdFailed(3);
            }
        }

    }
    /**
     * On an error with code 10, all cached default-native keys are deleted so the next load
     * requests again. Every error still goes on to parse the cached data, or an empty string when
     * there is none, so the listener gets a load or a failure.
     */
    private synchronized void requestAd(final Context context, String verifyKey) {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String nativeData) {
                // An empty body does nothing more, so the listener gets neither a load nor a
                // failure.
                if (!TextUtils.isEmpty(nativeData)) {
                    L.i_r("request default native data success");
                    L.i("request default native response : " + nativeData);
                    try {
                        // Exceptions from parsing or from the listener callbacks are caught and
                        // logged here.
                        initDefaultNativeDataList(context, nativeData);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("request native data error");
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        // Decoded with the platform default charset. The same bytes are decoded
                        // again below to be parsed as JSON.
                        L.e_r("native request data error : " + new String(error.networkResponse.data));
                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // A body with no code reads as -1 and is still reported through
                            // RepoIALoad. A body that is not JSON skips the report.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 10) {
                                SharedPreferenceUtils.delToSharedPreferences(context, "defaultNativeSuccess");
                                SharedPreferenceUtils.delToSharedPreferences(context, "defaultNativeVerifykey");
                                SharedPreferenceUtils.delToSharedPreferences(context, "defaultNativeTime");
                                SharedPreferenceUtils.delToSharedPreferences(context, "defaultNativeData");
                            }

                            EventTrace.getInstance(context, false).repoEvent(new RepoIALoad(code));
                        } catch (JSONException e) {
                            L.e(e);
                        }
                    }
                }
                initDefaultNativeDataList(context , SharedPreferenceUtils.getValueOfSharedPreferences(context, "defaultNativeData", DEFAULT_NATIVE_STR));
            }
        };

        // Results come back only through listener or errorListener above. TAG goes along as the
        // request tag.
        RequestManager.getInstance(context).getAdContent(context, TAG, DEFAULT_NATIVE_STR, getParams(context, verifyKey), listener, errorListener);
    }
    /**
     * Sorts ascending by weight, so rotation starts with the lightest entry: weights 5, 1, 3
     * become 1, 3, 5.
     */
    private void sortList(List<DefaultNativeData> defaultNativeList) {
        if(defaultNativeList != null && defaultNativeList.size() > 0){

            Collections.sort(defaultNativeList, new Comparator<DefaultNativeData>() {
                @Override
                public int compare(DefaultNativeData lhs, DefaultNativeData rhs) {
                    if (lhs.getWeight() > rhs.getWeight()) {
                        return 1;
                    } else if (lhs.getWeight() == rhs.getWeight()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }
    /**
     * Picks index modulo the list size and advances index before checking the pick. An installed
     * app is removed from the shared list for good, and the method recurses. Example: list [A, B,
     * C] with index 4 picks 4 % 3 = 1, which is B, and index becomes 5. If B is installed it is
     * removed, and 5 % 2 = 1 gives C. The recursion ends with null once the list is empty.
     */
    private DefaultNativeData getDefaultNativeData(Context context) {
        DefaultNativeData dataTemp = null;

        if (mDefaultNativeDataList != null && mDefaultNativeDataList.size() > 0 ) {

            dataTemp = mDefaultNativeDataList.get(index % mDefaultNativeDataList.size());

            index++;
            // Skip ads whose package is already installed
            if (dataTemp != null) {
                if (Utils.isPackageInstall(context, dataTemp.getPackageName())) {
                    mDefaultNativeDataList.remove(dataTemp);
                    return getDefaultNativeData(context);
                }
            }
        }
        return dataTemp;

    }
    /**
     * Null until the first successful pick is converted.
     */
    public HawkNativeAd getHawkNativeAd() {
        return mHawkNativeAd;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one for every user of the
     * singleton.
     */
    public void setHkNativeAdListener(HkNativeAdListener mHkNativeAdListener) {
        this.mHkNativeAdListener = mHkNativeAdListener;
    }

    /**
     * The entry last picked by rotation, or null before any pick.
     */
    public DefaultNativeData getDefaultNativeData() {
        return mDefaultNativeData;
    }
}
