/*
 * Keeps an in-memory, per-unit cache of direct-push ads in four maps, one per ad kind: native,
 * banner, interstitial and link. Each get*ByHawkUnid call first starts a fresh load through
 * loadAd, which replaces the unit's entry when the adapter reports success. The call then returns
 * whatever entry was already cached, if it is under one day old. All calls share one errorCode
 * field, so the getter reports the outcome of an earlier load to the listener, never the load it
 * just started. loadDirtectAd preloads every unit listed in the "space" preference.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.zalvilor.android.adsdk.ads.DirectAdListener;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectAdManager {
    /**
     * These are the adType values DirectADJsonParser uses to choose a background image, and the
     * type argument loadAd uses to choose a cache.
     */
    public final static int TYPE_NATIVE = 5;
    public final static int TYPE_BANNER = 1;
    public final static int TYPE_IN = 2;
    public final static int TYPE_LINK = 8;
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DirectAdManager instance;
    /**
     * 86,400,000 ms, the age limit after which a cached ad is dropped instead of returned.
     */
    private static long ONE_DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * The caches are keyed by hawkUnid and hold the elapsedRealtime load time alongside the ad.
     * They are plain HashMaps with no locking, written in the load callback and read by the
     * getters.
     */
    private HashMap<String, DirectAdWapper> mDirectAdCache = new HashMap<>();
    private HashMap<String, DirectAdBannerWapper> mDirectBannerAdCache = new HashMap<>();
    private HashMap<String, DirectAdLinkWapper> mDirectLinkAdCache = new HashMap<>();
    private HashMap<String, DirectAdInWapper> mDirectInAdCache = new HashMap<>();

    private String jsonConfig = null;
    /**
     * Outcome of the most recent load of any kind or unit. -1 means no load has reported yet,
     * ERROR_NORMAL means the last report was a success or has already been delivered, and any
     * other value is an adapter error code.
     */
    private int errorCode = -1;

    private int ERROR_NORMAL = -2;


    /**
     * A lazily created singleton, so every caller shares the same caches and errorCode.
     */
    public static DirectAdManager getInstance() {
        if (instance == null) {
            synchronized (DirectAdManager.class) {
                if (instance == null) {
                    instance = new DirectAdManager();
                }
            }
        }
        return instance;
    }

    private DirectAdManager() {

    }

    /**
     * Returns the text after "onAdClick=" up to the next "&", or the empty string when the URL is
     * empty or lacks the marker. Example: "a=1&onAdClick=open&b=2" gives "open".
     */
    private String getType(Context context, String gotoUrl, String hawkUnid) {
        String type = "";
        if (TextUtils.isEmpty(gotoUrl)) {
             return type;
        }
        if (gotoUrl.contains("onAdClick=")) {
            // The offset 10 is the length of "onAdClick=", so the substring starts just past the
            // marker.
            type = gotoUrl.substring(gotoUrl.indexOf("onAdClick=") + 10);
            if (type.contains("&")) {
                type = type.substring(0, type.indexOf("&"));
            }

        }
        return type;
    }

    /**
     * Looks up hawkUnid as a key in the JSON config and parses that value as JSON. Its "levSdk"
     * string then goes to DataResolver.isEnabled with the DIRECT platform id. Empty json or
     * hawkUnid short-circuits to false.
     */
    private boolean isNeedToLoadAd(String json, String hawkUnid) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(hawkUnid)) {
            return false;
        }
        String tid = JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(json), hawkUnid);
        JSONObject jsonObject = JsonPraseUtil.praseJsonStr(tid);
        String levSdk = JsonPraseUtil.getStr4JsonObj(jsonObject, "levSdk");

        return DataResolver.isEnabled(levSdk, HawkAdPlatform.PlatForms.DIRECT.id);
    }

    /**
     * Starts one adapter load for hawkUnid. On success, the callback stores the ad with the
     * current elapsedRealtime in the cache matching type, replacing any older entry for that unit.
     */
    private void loadAd(final Context context, final String hawkUnid, final int type) {
        // Each call builds a fresh adapter and listener, so overlapping loads for the same unit
        // each write their own result.
        final HawkNativeAdapter instance = new DirectNativeAdapter();
        instance.setNativeListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdFailed(int error) {
                AdLog.log("直推广告，onNativeAdFailed：" + error);
                // A failure only records the code. Any earlier cached ad for the unit stays in
                // place and keeps being served until its day expires.
                errorCode = error;
            }

            @MainThread
            @Override
            public void onNativeAdLoaded(Object o) {
                // A null success result changes neither the caches nor errorCode.
                if (o != null) {
                    if (type == TYPE_LINK) {
                        DirectAdLinkWapper directAdWapper = new DirectAdLinkWapper(SystemClock.elapsedRealtime(), (DirectNativeAd) o);
                        mDirectLinkAdCache.put(hawkUnid, directAdWapper);
                        AdLog.log("直推Link广告更新成功,放入缓存，下次可供展示");
                    } else if (type == TYPE_BANNER) {
                        DirectAdBannerWapper directAdWapper = new DirectAdBannerWapper(SystemClock.elapsedRealtime(), (DirectNativeAd) o);
                        mDirectBannerAdCache.put(hawkUnid, directAdWapper);
                        AdLog.log("直推banner广告更新成功,放入缓存，下次可供展示");
                    } else if (type == TYPE_IN) {
                        DirectAdInWapper directAdWapper = new DirectAdInWapper(SystemClock.elapsedRealtime(), (DirectNativeAd) o);
                        mDirectInAdCache.put(hawkUnid, directAdWapper);
                        AdLog.log("直推插屏广告更新成功,放入缓存，下次可供展示");
                    } else {
                        // Every type other than LINK, BANNER and IN, including TYPE_NATIVE and
                        // unknown values from preferences, lands in the native cache.
                        DirectAdWapper directAdWapper = new DirectAdWapper(SystemClock.elapsedRealtime(), (DirectNativeAd) o);
                        mDirectAdCache.put(hawkUnid, directAdWapper);
                        AdLog.log("直推原生广告更新成功,放入缓存，下次可供展示");
                    }
                    // Marks the error as cleared, so the next getter call raises no onError for
                    // earlier failures.
                    errorCode = ERROR_NORMAL;
                }
            }

            @Override
            public void onAdClick() {

            }
        });
        // The adapter receives the unit id only through this map under HawkNativeAd.HAWK_UNID.
        Map<String, String> params = new HashMap<>();
        params.put(HawkNativeAd.HAWK_UNID, hawkUnid);
        instance.loadNativeAd(context, params);
    }

    /**
     * Hands a native-ad load to ThreadHelper.execute. The other three execute methods do the same
     * for their own types.
     */
    public void execute(final Context context, final String id) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                loadAd(context, id, TYPE_NATIVE);
            }
        });
    }

    public void executeBannerAd(final Context context, final String id) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                loadAd(context, id, TYPE_BANNER);
            }
        });
    }

    public void executeInAd(final Context context, final String id) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                loadAd(context, id, TYPE_IN);
            }
        });
    }

    public void executeLinkAd(final Context context, final String id) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                loadAd(context, id, TYPE_LINK);
            }
        });
    }

    /**
     * Returns the cached native ad for hawkUnid, or null, and starts a refresh whose result serves
     * only later calls. A cached ad gets a new click listener each call that reports the gotoUrl's
     * onAdClick value to this call's listener. A pending error is reported to the listener even
     * when an ad is returned.
     */
    @MainThread
    public DirectNativeAd getAdByHawkUnid(final Context context, final String hawkUnid, final DirectAdListener listener) {
        //返回缓存的广告，同时去拉新的广告
        execute(context.getApplicationContext(), hawkUnid);
        DirectAdWapper directAdWapper = mDirectAdCache.get(hawkUnid);
        DirectNativeAd mDirectNativeAd = null;
        // Example: an ad loaded 25 hours ago fails the under-ONE_DAY check, so the else branch
        // evicts it and this call returns null.
        if (directAdWapper != null && SystemClock.elapsedRealtime() - directAdWapper.loadedTime < ONE_DAY) {
            AdLog.log("直推原生广告拉取成功，准备展示");
            if (directAdWapper != null) {
                mDirectNativeAd = directAdWapper.mDirectNativeAd;
            }
        } else {
            AdLog.log("直推原生广告无缓存或缓存过期");
            // Removing here means an expired entry is never returned again, even if the refresh
            // just started later fails.
            mDirectAdCache.remove(hawkUnid);
        }
        if (mDirectNativeAd != null) {
            final String gotoUrl = mDirectNativeAd.getGotoUrl();
            // The cached object is shared, so this replaces the click listener any earlier call
            // set. Clicks then go to the most recent caller's listener.
            mDirectNativeAd.setClickListener(new ClickListener() {
                @Override
                public void onAdClick() {
                    if (listener != null) {
                        String type = getType(context, gotoUrl, hawkUnid);
                        listener.onAdClick(type);
                    }
                }
            });
        }
        // errorCode is shared across all ad kinds and units, so a failure from, say, a banner load
        // is also reported through a native getter.
        if (listener != null && errorCode != ERROR_NORMAL) {
            listener.onError(errorCode);
            // -1 is left as is, so until the first load reports back, every getter call fires
            // onError(-1).
            if (errorCode != -1) {
                errorCode = ERROR_NORMAL;
            }
        }
        return mDirectNativeAd;
    }

    //插屏广告
    public DirectInAd getInAdByHawkUnid(final Context context, final String hawkUnid, final DirectAdListener listener) {
        //返回缓存的广告，同时去拉新的广告
        executeInAd(context.getApplicationContext(), hawkUnid);
        // The interstitial getter follows the same cache-then-refresh steps as the native one,
        // using the interstitial cache.
        DirectAdInWapper directAdInWapper = mDirectInAdCache.get(hawkUnid);
        DirectNativeAd mDirectInAd = null;
        if (directAdInWapper != null && SystemClock.elapsedRealtime() - directAdInWapper.loadedTime < ONE_DAY) {
            AdLog.log("直推插屏广告拉取成功，准备展示");
            if (directAdInWapper != null) {
                mDirectInAd = directAdInWapper.mDirectInAd;
            }
        } else {
            AdLog.log("直推插屏广告无缓存或缓存过期");
            mDirectInAdCache.remove(hawkUnid);
        }
        if (mDirectInAd != null) {
            final String gotoUrl = mDirectInAd.getGotoUrl();
            mDirectInAd.setClickListener(new ClickListener() {
                @Override
                public void onAdClick() {
                    if (listener != null) {
                        String type = getType(context, gotoUrl, hawkUnid);
                        listener.onAdClick(type);
                    }
                }
            });
        }
        if (listener != null && errorCode != ERROR_NORMAL) {
            listener.onError(errorCode);
            if (errorCode != -1) {
                errorCode = ERROR_NORMAL;
            }
        }
        // The caller gets a new DirectInAd that copies the cached ad's fields and click listener,
        // not the cached object itself.
        if (mDirectInAd != null) {
            DirectInAd directInAd = new DirectInAd();
            directInAd.setBgUrl(mDirectInAd.getBgUrl());
            directInAd.setBody(mDirectInAd.getBody());
            directInAd.setBtnContent(mDirectInAd.getBtnContent());
            directInAd.setBtnColor(mDirectInAd.getBtnColor());
            directInAd.setMText(mDirectInAd.getMText());
            directInAd.setMTitle(mDirectInAd.getMTitle());
            directInAd.setClickListener(mDirectInAd.getClickListener());
            directInAd.setGotoUrl(mDirectInAd.getGotoUrl());
            directInAd.setTitle(mDirectInAd.getTitle());
            directInAd.setTitleIconUrl(mDirectInAd.getTitleIconUrl());
            directInAd.setUrlType(mDirectInAd.getUrlType());
            directInAd.setListener(mDirectInAd.getListener());
            return directInAd;
        }
        return null;
    }

    //banner广告
    public DirectBannerAd getBannerAdByHawkUnid(final Context context, final String hawkUnid, final DirectAdListener listener) {
        //返回缓存的广告，同时去拉新的广告
        executeBannerAd(context.getApplicationContext(), hawkUnid);
        // The banner getter follows the same steps against the banner cache.
        DirectAdBannerWapper directAdWapper = mDirectBannerAdCache.get(hawkUnid);
        DirectNativeAd mDirectBannerAd = null;
        if (directAdWapper != null && SystemClock.elapsedRealtime() - directAdWapper.loadedTime < ONE_DAY) {
            AdLog.log("直推banner广告拉取成功，准备展示");
            if (directAdWapper != null) {
                mDirectBannerAd = directAdWapper.mDirectBannerAd;
            }
        } else {
            AdLog.log("直推banner广告无缓存或缓存过期");
            mDirectBannerAdCache.remove(hawkUnid);
        }
        if (mDirectBannerAd != null) {
            final String gotoUrl = mDirectBannerAd.getGotoUrl();
            mDirectBannerAd.setClickListener(new ClickListener() {
                @Override
                public void onAdClick() {
                    if (listener != null) {
                        String type = getType(context, gotoUrl, hawkUnid);
                        listener.onAdClick(type);
                    }
                }
            });
        }
        if (listener != null && errorCode != ERROR_NORMAL) {
            listener.onError(errorCode);
            if (errorCode != -1) {
                errorCode = ERROR_NORMAL;
            }
        }
        // The banner is returned as a field-by-field copy that shares the cached ad's click
        // listener.
        if (mDirectBannerAd != null) {
            DirectBannerAd bannerAd = new DirectBannerAd();
            bannerAd.setBgUrl(mDirectBannerAd.getBgUrl());
            bannerAd.setBody(mDirectBannerAd.getBody());
            bannerAd.setBtnContent(mDirectBannerAd.getBtnContent());
            bannerAd.setMText(mDirectBannerAd.getMText());
            bannerAd.setMTitle(mDirectBannerAd.getMTitle());
            bannerAd.setClickListener(mDirectBannerAd.getClickListener());
            bannerAd.setGotoUrl(mDirectBannerAd.getGotoUrl());
            bannerAd.setTitle(mDirectBannerAd.getTitle());
            bannerAd.setBtnColor(mDirectBannerAd.getBtnColor());
            bannerAd.setTitleIconUrl(mDirectBannerAd.getTitleIconUrl());
            bannerAd.setUrlType(mDirectBannerAd.getUrlType());
            bannerAd.setListener(mDirectBannerAd.getListener());
            return bannerAd;
        }
        return null;
    }

    //快链广告
    public DirectLinkAd getLinkAdByHawkUnid(final Context context, final String hawkUnid, final DirectAdListener listener) {
        //返回缓存的广告，同时去拉新的广告
        executeLinkAd(context.getApplicationContext(), hawkUnid);
        // The link getter follows the same steps against the link cache.
        DirectAdLinkWapper directAdWapper = mDirectLinkAdCache.get(hawkUnid);
        DirectNativeAd mDirectLinkAd = null;
        if (directAdWapper != null  && SystemClock.elapsedRealtime() - directAdWapper.loadedTime < ONE_DAY) {
            AdLog.log("直推快链广告拉取成功，准备展示");
            if (directAdWapper != null) {
                mDirectLinkAd = directAdWapper.mDirectLinkAd;
            }
        } else {
            AdLog.log("直推快链广告无缓存或缓存过期");
            mDirectLinkAdCache.remove(hawkUnid);
        }
        if (mDirectLinkAd != null) {
            final String gotoUrl = mDirectLinkAd.getGotoUrl();
            mDirectLinkAd.setClickListener(new ClickListener() {
                @Override
                public void onAdClick() {
                    if (listener != null) {
                        String type = getType(context, gotoUrl, hawkUnid);
                        listener.onAdClick(type);
                    }
                }
            });
        }
        if (listener != null && errorCode != ERROR_NORMAL) {
            listener.onError(errorCode);
            if (errorCode != -1) {
                errorCode = ERROR_NORMAL;
            }
        }
        // The link ad is returned as a field-by-field copy that shares the cached ad's click
        // listener.
        if (mDirectLinkAd != null) {
            DirectLinkAd linkAd = new DirectLinkAd();
            linkAd.setBgUrl(mDirectLinkAd.getBgUrl());
            linkAd.setBody(mDirectLinkAd.getBody());
            linkAd.setBtnContent(mDirectLinkAd.getBtnContent());
            linkAd.setMText(mDirectLinkAd.getMText());
            linkAd.setMTitle(mDirectLinkAd.getMTitle());
            linkAd.setClickListener(mDirectLinkAd.getClickListener());
            linkAd.setGotoUrl(mDirectLinkAd.getGotoUrl());
            linkAd.setTitle(mDirectLinkAd.getTitle());
            linkAd.setBtnColor(mDirectLinkAd.getBtnColor());
            linkAd.setTitleIconUrl(mDirectLinkAd.getTitleIconUrl());
            linkAd.setUrlType(mDirectLinkAd.getUrlType());
            linkAd.setListener(mDirectLinkAd.getListener());
            return linkAd;
        }
        return null;
    }

    /**
     * The four wrappers differ only in field name. Each pairs an ad with the elapsedRealtime at
     * which it loaded, which the getters compare against ONE_DAY.
     */
    public static class DirectAdInWapper {
        public long loadedTime;
        public DirectNativeAd mDirectInAd;

        public DirectAdInWapper(long loadedTime, DirectNativeAd mDirectInAd) {
            this.loadedTime = loadedTime;
            this.mDirectInAd = mDirectInAd;
        }
    }

    public static class DirectAdWapper {
        public long loadedTime;
        public DirectNativeAd mDirectNativeAd;

        public DirectAdWapper(long loadedTime, DirectNativeAd mDirectNativeAd) {
            this.loadedTime = loadedTime;
            this.mDirectNativeAd = mDirectNativeAd;
        }
    }

    public static class DirectAdLinkWapper {
        public long loadedTime;
        public DirectNativeAd mDirectLinkAd;

        public DirectAdLinkWapper(long loadedTime, DirectNativeAd mDirectLinkAd) {
            this.loadedTime = loadedTime;
            this.mDirectLinkAd = mDirectLinkAd;
        }
    }

    public static class DirectAdBannerWapper {
        public long loadedTime;
        public DirectNativeAd mDirectBannerAd;

        public DirectAdBannerWapper(long loadedTime, DirectNativeAd mDirectBannerAd) {
            this.loadedTime = loadedTime;
            this.mDirectBannerAd = mDirectBannerAd;
        }
    }

    /**
     * Reads the "space" preference as a JSON object mapping unit ids to objects with an integer
     * "type". It schedules loadAd for each unit after a delay of 400 ms times that type.
     */
    public void loadDirtectAd(final Context context) {
        String space = SharedPreferenceUtils.getValueOfSharedPreferences(context, "space", "");
        try {
            // The default empty string is not valid JSON, so with no stored "space" this throws
            // and nothing is preloaded.
            JSONObject spaceObject = new JSONObject(space);
            Iterator<String> iterator = spaceObject.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next().toString();
                try {
                    JSONObject unidType = spaceObject.getJSONObject(key);
                    // getInt throws when "type" is missing or not numeric. That unit alone is
                    // skipped by the inner catch.
                    final int type = unidType.getInt("type");
                    // The no-argument Handler binds to the calling thread's Looper and throws if
                    // that thread has none. The delayed loadAd below runs on that thread, not on
                    // ThreadHelper.
                    Handler handler = new Handler();

                    // stagger the loads by ad type
                    ThreadHelper.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Example delays: type 1 waits 400 ms, 2 waits 800 ms, 5 waits 2000 ms
                            // and 8 waits 3200 ms, so units of different kinds do not start at
                            // once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(context, key, type);
                                }
                            }, 400 * type);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
