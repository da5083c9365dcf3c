/*
 * Loads an Audience Network native ad through the Hawk native mediation base class.
 * loadNativeAdOfProxy stores the context and extras. It reads the ad type for the unit id from the
 * stored "space" JSON, registers test devices, and then starts either a NativeAd (type 5) or a
 * NativeBannerAd (type 7). The adapter is itself the SDK listener for both kinds and forwards
 * load, error and click events to the base class notify methods. getHawkNativeAd uses the same
 * type value to return the matching object.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.util.Utils;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeAdapter extends HawkNativeAdapter implements NativeAdListener {

    private Context mContext;
    private Map mExtras;
    private boolean imgUrlMode = true;
    private NativeAd mNativeAd;
    private NativeBannerAd nativeBannerAd;
    /**
     * Type value read from the stored "space" JSON; it selects both which ad is loaded and which
     * object getHawkNativeAd returns.
     */
    private int mAdType;
    private String mPlacementId;
    private String errorCodeUrl = "https://developers.facebook.com/docs/audience-network/testing 中错误码部分 (此网站需翻墙)";

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK.name();
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    protected boolean loadNativeAdOfProxy(@NonNull Context context, @NonNull Map extras) {
        mContext = context;
        mExtras = extras;
        // The extras must contain IMG_URL_MODE, because a missing value makes the unboxing to
        // boolean throw a NullPointerException.
        imgUrlMode = (Boolean) extras.get(NativeAdManagerInternal.IMG_URL_MODE);

        mPlacementId = (String) mExtras.get("placementid");

        // 根据配置中的广告类型，选择加载
        String unid = (String) mExtras.get(HawkNativeAd.HAWK_UNID);
        // The stored "space" string, defaulting to "", is parsed as JSON. The entry for this unid
        // is read as a string and parsed again, then its "type" int is taken.
        String spaStr = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
                JSONObject space = JsonPraseUtil.praseJsonStr(JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(spaStr), unid));
                mAdType = JsonPraseUtil.getInt4JsonObj(space, "type");

        // The "deviceIds" entry is cast to ArrayList before being passed to AdSettings.
        List deviceIds = (ArrayList) mExtras.get("deviceIds");
        AdSettings.addTestDevices(deviceIds);

        // Any type other than 5 or 7 returns false without sending a request.
        if (mAdType == 5) {
            return loadFacebookNativeAd();
        } else if (mAdType == 7) {
            return loadFacebookNativeBannerAd();
        }

        return false;
    }


    /**
     * Returning true means the request was started, not that an ad loaded. Any Throwable thrown
     * while building or loading is reported as failure 2001, and the method returns false.
     */
    public boolean loadFacebookNativeAd() {
        try {
            mNativeAd = new NativeAd(mContext, mPlacementId);
            mNativeAd.loadAd(
                    mNativeAd.buildLoadAdConfig()
                            .withAdListener(this)
                            .build());
        } catch (Throwable t) {
            AdLog.printStackTrace(t);
            notifyNativeAdFailed(2001);
            return false;
        }

        AdLog.i("loadFacebookNativeAd: 开始请求FacebookNative广告。。。");
        return true;
    }

    /**
     * Unlike the native path, this has no try/catch, so exceptions reach the caller of
     * loadNativeAdOfProxy.
     */
    private boolean loadFacebookNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(mContext, mPlacementId);
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(this).build());

        AdLog.i("loadFacebookNativeBannerAd: 开始请求FacebookNativeBanner广告。。。");
        return true;
    }

    /**
     * Both ad kinds report here because each load config passes this adapter as the listener.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        notifyNativeAdLoaded(ad);
    }


    @Override
    public void onError(Ad ad, AdError error) {
        notifyNativeAdFailed(error.getErrorCode());
        AdLog.w("facebook native ad ErrorMessage:" + error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyNativeAdClick(this);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdLog.i("facebook onLoggingImpression ");

    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        AdLog.i("facebook onMediaDownloaded...");
    }

    /**
     * Registers nothing and always reports false.
     */
    @Override
    public boolean registerViewForInteraction(View view) {
        return false;
    }

    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }

        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
        }
    }

    @Override
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    /**
     * Hashes only the NativeAd advertiser name to MD5. StringBuffer appends "null" for a null
     * name, and a native banner returns null here because mNativeAd stays unset.
     */
    @Override
    public String generateDigits() {
        if (mNativeAd != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(mNativeAd.getAdvertiserName());
            return Utils.stringToMD5(sb.toString());
        }
        return null;
    }

    @Override
    public Object getHawkNativeAd() {
        if (mAdType == 5)
            return mNativeAd;
        if (mAdType == 7)
            return nativeBannerAd;
        return null;
    }
}
