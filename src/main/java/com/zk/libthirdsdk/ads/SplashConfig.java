package com.zk.libthirdsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's two ad slots, a native ad and a banner, each loaded through the ad SDK's AdMob
 * adapters into a container the app gives. Each slot is a placement of the ad SDK: its AdMob unit
 * is the placement's AdMob entry in the SDK's remote config, and the config's adSwitch turns both
 * slots off.
 */
public class SplashConfig {

    /** The ad SDK placements of the slots; the app asks the SDK for their config at start. */
    public static final String NATIVE_PLACEMENT_ID = "YOUR_NATIVE_PLACEMENT_ID";
    public static final String BANNER_PLACEMENT_ID = "YOUR_BANNER_PLACEMENT_ID";

    private static SplashConfig sInstance;

    private Context mContext;

    private SplashConfig() {
    }

    public static synchronized SplashConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SplashConfig();
        }
        return sInstance;
    }

    /**
     * On when the ad SDK holds a config from its server and that config's adSwitch is not 0.
     */
    public boolean isShowSplashSwitchOn() {
        return HkMobileAds.isInitConfigSuccess(mContext)
                && SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adSwitch", 0) != 0;
    }

    public void loadNativeAd(Activity activity, final ViewGroup container, final SplashAdListener listener) {
        String unitId = admobUnitId(activity, container, listener, NATIVE_PLACEMENT_ID);
        if (unitId == null) {
            return;
        }
        final MediatorNativeAd nativeAd = new MediatorNativeAd();
        Map<String, Object> params = new HashMap<>();
        params.put("placementid", unitId);
        params.put(NativeAdManagerInternal.ADESTTING, Boolean.FALSE);
        nativeAd.loadAd(activity, params, (Class) AdmobNativeAdapter.class, new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object ad) {
                TextView adView = new TextView(container.getContext());
                adView.setText(((NativeAd) ad).getHeadline());
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
                nativeAd.registerNativeAdview(adView);
                show(container, adView, listener);
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                listener.onAdFailed("native ad failed: " + errorCode);
            }

            @Override
            public void onAdClick() {
                listener.onAdClicked();
            }
        });
    }

    public void loadBannerAd(Activity activity, final ViewGroup container, final SplashAdListener listener) {
        String unitId = admobUnitId(activity, container, listener, BANNER_PLACEMENT_ID);
        if (unitId == null) {
            return;
        }
        Bundle serverParameters = new Bundle();
        serverParameters.putString("ad_unit", unitId);
        new AdmobAdapter().requestBannerAd(activity, new HawkAdapterListener<AdmobAdapter>() {
            @Override
            public void onAdLoaded(AdmobAdapter adapter) {
                show(container, adapter.getBannerView(), listener);
            }

            @Override
            public void onAdFailedToLoad(AdmobAdapter adapter, int errorCode) {
                listener.onAdFailed("banner ad failed: " + errorCode);
            }

            @Override
            public void onAdOpened(AdmobAdapter adapter) {
            }

            @Override
            public void onAdClosed(AdmobAdapter adapter) {
                listener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication(AdmobAdapter adapter) {
            }

            @Override
            public void onAdClicked(AdmobAdapter adapter) {
                listener.onAdClicked();
            }
        }, serverParameters, HkMediatorAdSize.BANNER, new HawkAdRequest(), null);
    }

    /**
     * The AdMob unit of the placement, or null after telling the listener why there is none.
     */
    private String admobUnitId(Activity activity, ViewGroup container, SplashAdListener listener, String placementId) {
        if (activity == null || container == null || listener == null) {
            if (listener != null) {
                listener.onAdFailed("activity or container is null");
            }
            return null;
        }
        mContext = activity.getApplicationContext();
        if (!isShowSplashSwitchOn()) {
            listener.onAdFailed("ShowSplashSwitch is off");
            return null;
        }
        JSONObject placement = JsonPraseUtil.praseJsonStr(JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(
                SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "")), placementId));
        String levSdk = JsonPraseUtil.getStr4JsonObj(placement, "levSdk");
        int[] admob = {HawkAdPlatform.PlatForms.ADMOB.id};
        for (PlatFormAlgEntity platForm : DataResolver.getOtherPlatFormConfs(levSdk, placementId, admob)) {
            return platForm.getUnid();
        }
        listener.onAdFailed("no AdMob unit for " + placementId);
        return null;
    }

    private void show(ViewGroup container, View adView, SplashAdListener listener) {
        container.removeAllViews();
        container.addView(adView);
        listener.onAdLoaded();
        listener.onAdShow();
    }
}
