/*
 * Maps numeric platform ids to adapter classes for three ad kinds: general, native and rewarded
 * video. Each kind has its own enum that pairs an id with a fully qualified class name. Each
 * public lookup scans its enum and passes the matching name to creatClazz, which loads the class
 * by reflection. An unknown id and a class that fails to load both log a message and return null,
 * so a caller gets a class only when the id is listed and the class loads.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;

/**
 * Has only static members and nested enums, and keeps no mutable state of its own, so lookups need
 * no setup or call order.
 */
public class HawkAdPlatform {

    /**
     * Resolves an adapter class by name at runtime so that a missing adapter leaves this class
     * loadable. Any Throwable, including ClassNotFoundException and linkage errors, is logged and
     * turns into null, so callers must check the result. The cast is unchecked; a class that is
     * not an BaseAdAdapter only fails later, where it is used.
     */
    private static Class<? extends BaseAdAdapter> creatClazz(String classStr) {
        // Stays null when loading fails, so the method returns null instead of throwing.
        Class<? extends BaseAdAdapter> clazz = null;
        try {
            // The one-argument Class.forName also initializes the class, so the adapter's static
            // initializers run here, and any error they throw is caught below.
            clazz = (Class<? extends BaseAdAdapter>) Class.forName(classStr);
        } catch (Throwable e) {
            AdLog.logMessage("没有加载到此类，检查是否真得已经集成了 \"" + classStr + "\"");
            AdLog.logException(e);
        }
        return clazz;
    }

    /**
     * Returns the general adapter class for id. Ids are unique within PlatForms, so the first
     * match is the only one. For example, id 7 (ADX) resolves to the same AdmobAdapter class as id
     * 1, while id 11 matches no constant, logs a message and returns null.
     */
    public static Class<? extends BaseAdAdapter> getAdapterClass(int id) {
        // values() returns a new copy of the constant array on each call, and the scan is linear
        // over the 25 constants.
        for (PlatForms platForms : PlatForms.values()) {
            if (platForms.id == id) {
                // A listed id whose class cannot be loaded still returns null through creatClazz,
                // so callers can tell a missing id from a missing class only through the log.
                return creatClazz(platForms.classStr);
            }
        }
        AdLog.logMessage("没有此平台,请检查服务器数据或者检查PalatForms类中是否配置了平台的adapter");
        return null;
    }

    /**
     * Runs the same lookup over NativePlatForms but returns a raw Class, so callers cast the
     * result themselves without a compile-time check. For example, id 88 resolves to a class here,
     * but to no loadable class through getAdapterClass.
     */
    public static Class getNativeAdapter(int id) {
        for (NativePlatForms nativefo : NativePlatForms.values()) {
            if (nativefo.id == id) {
                return creatClazz(nativefo.classStr);
            }
        }
        AdLog.logMessage("没有此平台,请检查服务器数据或者检查PalatForms类中是否配置了平台的adapter");
        return null;
    }

    /**
     * Runs the same lookup over the nine rewarded video entries. For example, id 4 has an entry in
     * both other enums but none here, so this method logs a message and returns null.
     */
    public static Class getRewardVedioAdapter(int id) {
        for (RewardVedioPlatForms rewardvediofo : RewardVedioPlatForms.values()) {
            if (rewardvediofo.id == id) {
                return creatClazz(rewardvediofo.classStr);
            }
        }
        AdLog.logMessage("没有此平台,请检查服务器数据或者检查PalatForms类中是否配置了平台的adapter");
        return null;
    }

    /**
     * Ids are not contiguous (11, 13, 20 and 22 are absent) and DIRECT uses -1. Lookups compare
     * the id field and not the ordinal, so reordering constants changes nothing, while changing an
     * id changes which caller value reaches that class.
     */
    public enum PlatForms {
        ADMOB(1, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter"),
        FACEBOOK(2, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookAdapter"),
        AOL(3, ""),
        MOPUB(4, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.mopub.MoPubAdapter"),
        INMOBI(5, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.inmobi.InmobiAdapter"),
        SMAATO(6, ""),
        ADX(7, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter"),
        OC(8, ""),
        BAIDU(9, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuAdapter"),
        RUVK(10, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.ruvk.RuVkAdapter"),
        FLURRY(12, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.flurry.FlurryAdapter"),
        GLISPA(14, ""),
        AdColony(15, ""),
        Vungle(16, ""),
        YANDEX(17, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.yandex.YandexAdapter"),
        MOBVISTA(18, ""),
        SMART(19, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.smart.SmartAdapter"),
        DISPLAY(21, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.display.DisplayAdapter"),
        APPLOVIN(23, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.applovin.AppLovinInterstitialAdapter"),
        UNITYADS(24, ""),
        SOLO(25, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.solo.SoloBannerAdAdapter"),
        CRITEO(26, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.criteo.CriteoAdAdapter"),
        U3K(27, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.adflash.U3KAdAdapter"),
        HAWK(88,""),
        DIRECT(-1,  "com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectNativeAdapter");


        /**
         * These fields are public and not final. Assigning one changes every later lookup, because
         * each enum constant is a single shared instance.
         */
        public int id;
        public String classStr;

        PlatForms(int id, String class1) {
            this.id = id;
            this.classStr = class1;
        }
    }

    /**
     * Shares ids with PlatForms, so one id picks a different class for each ad kind: id 1 gives
     * AdmobAdapter from getAdapterClass and AdmobNativeAdapter from getNativeAdapter.
     */
    public enum NativePlatForms {
        ADMOB(1, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobNativeAdapter"),
        FACEBOOK(2, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookNativeAdapter"),
        MOPUB(4, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.mopub.MoPubNativeAdapter"),
        INMOBI(5, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.inmobi.InmobiNativeAdapter"),
        ADX(7, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobNativeAdapter"),
        OC(8, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.ocsdk.OcNativeAdapter"),
        BAIDU(9, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuNativeAdapter"),
        RUVK(10, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.ruvk.RuVkNativeAdapter"),
        FLURRY(12, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.flurry.FlurryNativeAdapter"),
        GLISPA(14, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.glispa.GlispaNativeAdapter"),
        YANDEX(17, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.yandex.YandexNativeAdapter"),
        MOBVISTA(18, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.mobvista.MobvistaNativeAdapter"),
        SMART(19, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.smart.SmartNativeAdapter"),
        APPLOVIN(23, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.applovin.AppLovinNativeAdapter"),
        SOLO(25, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.solo.SoloNativeAdapter"),
        CRITEO(26,"com.zalvilor.android.adsdk.ads.mediator.implAdapter.criteo.CriteoNativeAdAdapter"),
        U3K(27,"com.zalvilor.android.adsdk.ads.mediator.implAdapter.adflash.U3KNativeAdAdapter"),
        HAWK(88,"com.zalvilor.android.adsdk.ads.mediator.implAdapter.hawk.MobpalmNativeAdapter"),
        DIRECT(-1,  "com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectNativeAdapter");


        public int id;
        public String classStr;

        private NativePlatForms(int id, String class1) {
            this.id = id;
            this.classStr = class1;
        }
    }

    /**
     * Lists only the ids that have a rewarded video adapter. ADX (7) again reuses the class of
     * ADMOB (1).
     */
    public enum RewardVedioPlatForms {
        ADMOB(1, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobRewardVedioAdapter"),
        FACEBOOK(2, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookRewardVedioAdapter"),
        ADX(7, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobRewardVedioAdapter"),
        BAIDU(9, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuRewardVedioAdapter"),
        AdColony(15, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.adcolony.AdColonyRewardVedioAdapter"),
        Vungle(16, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.vungle.VungleRewardVedioAdapter"),
        SMART(19, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.smart.SmartRewardVedioAdapter"),
        APPLOVIN(23, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.applovin.AppLovinRewardVideoAdapter"),
        UNITYADS(24, "com.zalvilor.android.adsdk.ads.mediator.implAdapter.unity.UnityRewardVideoAdapter");


        public int id;
        public String classStr;

        private RewardVedioPlatForms(int id, String class1) {
            this.id = id;
            this.classStr = class1;
        }
    }
}
