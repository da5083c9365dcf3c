/*
 * Public native ad entry point that picks one of two back ends for each instance when it is built.
 * NativeAdPairingManager is used when the ad config gives the unit requestMode 2, and
 * NativeAdManagerInternal is used otherwise. Every instance method branches on isPairingMode and
 * calls only the manager that was created, and does nothing when that manager is null. Loads are
 * posted to one background thread shared by all instances, while view registration runs as
 * separate ThreadHelper tasks. The static helpers hand out direct ads from DirectAdManager without
 * touching any instance state.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import android.text.TextUtils;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectAdManager;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectBannerAd;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectInAd;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectLinkAd;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdPairingManager;

/**
 * describe : 原生广告
 * 特殊的ad格式，该形式可以完全自定义广告呈现的方式和样式。
 * 需要开发者去调用registerview方法。
 * 在自定义的视图层级里Adview必须包含所有注册的视图
 */
public class HKNativeAd {

    private NativeAdManagerInternal mNativeAdManagerInternal;

    private NativeAdPairingManager mNativeAdPairingManager;

    /**
     * Set once in init and read by every method; it decides which of the two manager fields is
     * non-null.
     */
    private boolean isPairingMode = false;

    /**
     * Stored even when null, because the load task reads it to report failure code 5.
     */
    private HkNativeAdListener mHkNativeAdListener;

    private Context mContext;

    /**
     * Uses the looper of a single HandlerThread created when the class loads. All instances post
     * their loads here, so loads run one at a time in posting order.
     */
    private static Handler sHandler;

    private static boolean isTrueConstruce = false;


    static {
        HandlerThread realtimeAd = new HandlerThread("realtime ad");
        realtimeAd.start();
        sHandler = new Handler(realtimeAd.getLooper());
    }

    /**
     * Leaves both managers, the context and the listener null, so a subclass that uses it must
     * override the methods it needs.
     */
    protected HKNativeAd() {

    }

    /**
     * @param context 上下文
     * @param unitId  广告单元id
     */
    @Deprecated
    public HKNativeAd(Context context, String unitId) {
        // When init rejects its arguments it only logs, so the instance is still created with no
        // manager. Later loads then report failure 5 if a listener is set.
        init(context, unitId);
    }

    /**
     * 获取联盟广告 请谨慎使用
     *
     * @param context    上下文
     * @param unionUnid  广告id
     * @param adListener 逻辑派发回调
     * @return null 或 对应的广告实体
     */
    public static DirectNativeAd getDirectAd(Context context, String unionUnid, DirectAdListener adListener) {
        // Needs no HKNativeAd instance; this helper and the three below delegate the lookup to the
        // DirectAdManager singleton, keyed by the given unit id.
        return DirectAdManager.getInstance().getAdByHawkUnid(context, unionUnid, adListener);
    }

    /**
     * 获取联盟Logo广告 请谨慎使用
     *
     * @param context    上下文
     * @param unionUnid  广告id
     * @param adListener 逻辑派发回调
     * @return null 或 对应的广告实体
     */
    public static DirectBannerAd getDirectBannerAd(Context context, String unionUnid, DirectAdListener adListener) {
        return DirectAdManager.getInstance().getBannerAdByHawkUnid(context, unionUnid, adListener);
    }

    /**
     * 获取联盟插页广告
     *
     * @param context    上下文
     * @param unionUnid  广告id
     * @param adListener 逻辑派发回调
     * @return null 或 对应的广告实体
     */
    public static DirectInAd getDirectInterstitialAd(Context context, String unionUnid, DirectAdListener adListener) {
        return DirectAdManager.getInstance().getInAdByHawkUnid(context, unionUnid, adListener);
    }

    /**
     * 获取快捷方式广告
     *
     * @param context    上下文
     * @param unionUnid  广告id
     * @param adListener 逻辑派发回调
     * @return null 或 对应的推广链接实体
     */
    public static DirectLinkAd getDirectLinkAd(Context context, String unionUnid, DirectAdListener adListener) {
        return DirectAdManager.getInstance().getLinkAdByHawkUnid(context, unionUnid, adListener);
    }

    private void init(Context context, String unitId) {
        if (context == null) {
            AdLog.logWarn("param error : %s", "context can not be null");
            return;
        }
        if (TextUtils.isEmpty(unitId)) {
            AdLog.logWarn("param error : %s", "unitId can not be null or empty");
            return;
        }
        // The context is stored only after both checks pass, and loadAd treats a null context as a
        // failure.
        this.mContext = context;
        // If InitConfigManager.space is still empty when this runs, the unit stays in normal mode for
        // the life of this instance. A config that loads later is not re-read.
        if (!TextUtils.isEmpty(InitConfigManager.space)) {
            // Anything thrown while reading the config is logged and leaves the unit in normal
            // mode.
            try {
                // 配置中该广告位的 requestMode 为 2 时使用配对模式
                if (JsonPraseUtil.getInt4JsonObj(JsonPraseUtil.praseJsonStr(JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(InitConfigManager.space), unitId)), "requestMode") == 2) {
                    isPairingMode = true;
                }
            } catch (Throwable e) {
                AdLog.logException(e);
            }

        }
        // Exactly one manager is created to match the mode; the other field stays null for the
        // life of the instance.
        if (isPairingMode) {
            mNativeAdPairingManager = new NativeAdPairingManager(context, unitId);
        } else {
            mNativeAdManagerInternal = new NativeAdManagerInternal(context, unitId);
        }
    }

    public static HKNativeAd newInstance(Context context, String unitId) {
        if (context == null) {
            // Unlike the deprecated constructor, bad arguments throw here instead of producing an
            // instance with no manager.
            throw new IllegalArgumentException("param error ,context can not be null");
        }
        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalArgumentException("param error ,unitId can not be null");
        }
        isTrueConstruce = true;
        HKNativeAd nativeAd = new HKNativeAd(context, unitId);
        isTrueConstruce = false;
        return nativeAd;
    }

    /**
     * 销毁
     */
    public void destory() {
        // Releases only the manager chosen in init; the field is not cleared here.
        if (isPairingMode) {
            if (mNativeAdPairingManager != null) {
                mNativeAdPairingManager.destory();
            }
        } else {
            if (mNativeAdManagerInternal != null) {
                mNativeAdManagerInternal.destory();
            }
        }

    }


    /**
     * 获取广告实体
     */
    public Object getAd() {
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    return mNativeAdPairingManager.getAd();
                }
            } else {
                if (mNativeAdManagerInternal != null) {
                    return mNativeAdManagerInternal.getAd();
                }
            }
        } catch (Throwable e) {
            // Exceptions are swallowed, so a failing manager looks the same as an ad that is not
            // loaded: both give null.
            AdLog.logException(e);
        }
        return null;
    }

    /**
     * 判断广告是否准备好了
     */
    public boolean isLoaded() {
        // Derived from getAd, so a subclass that overrides getAd also changes this result.
        return !(getAd() == null);
    }

    /**
     * 开始加载广告
     */
    public void loadAd() {
        // Same as loadAd(null, false): no request parameters and anotherPlatform off.
        loadAd(null);
    }



    /**
     * 注册 View
     *
     * @param nativeAdView 需要注册的view 且该view 必须要包含平台的各种 view
     */
    public void registerViewForInteraction(final View nativeAdView) {

        // Registration runs asynchronously on ThreadHelper, so it may finish after this method
        // returns. It is not ordered with the loads posted to sHandler.
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null) {
                            mNativeAdPairingManager.registerNativeAdviewInstance(nativeAdView);
                        }
                    } else {
                        if (mNativeAdManagerInternal != null) {
                            mNativeAdManagerInternal.registerNativeAdviewInstance(nativeAdView);
                        }
                    }
                } catch (Throwable e) {
                    // Failures are only logged; no listener callback is made when registration
                    // fails.
                    AdLog.logError(e);
                }

            }
        });

    }

    /**
     * 广告加载逻辑回调
     *
     * @param adListener 回调监听
     */
    public void setNativeAdListener(HkNativeAdListener adListener) {
        // Stored before the null check so a later load failure is reported to it. A null listener
        // clears this field but is not passed on to the manager.
        this.mHkNativeAdListener = adListener;
        try {
            if (isPairingMode) {
                if (adListener != null && mNativeAdPairingManager != null) {
                    mNativeAdPairingManager.setNativeAdListener(adListener);
                }
            } else {
                if (adListener != null && mNativeAdManagerInternal != null) {
                    mNativeAdManagerInternal.setNativeAdListener(adListener);
                }
            }
        } catch (Throwable e) {
            AdLog.logError(e);
        }
    }

    /**
     * 反注册
     */
    public void unregisterView() {
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    mNativeAdPairingManager.unregisterView();
                }
            } else {
                if (mNativeAdManagerInternal != null) {
                    mNativeAdManagerInternal.unregisterView();
                }
            }
        } catch (Throwable e) {
            AdLog.logError(e);
        }
    }

    /**
     * 开始加载广告
     *
     * @param adRequest 本次request参数
     */
    public void loadAd(final HawkAdRequest adRequest) {
        loadAd(adRequest, false);
    }

    /**
     * 开始加载广告
     *
     * @param adRequest 本次request参数
     */
    public void loadAd(final HawkAdRequest adRequest, final boolean anotherPlatform) {
        // Failure code 5 is reported when the manager or context is missing, or when the
        // manager's loadAd throws. The exception is also logged.
        Runnable temp = new Runnable() {
            @Override
            public void run() {
                // Starts true and is cleared when the needed manager or the context is null, or
                // when the call throws.
                boolean success = true;
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null && mContext != null) {
                            // In pairing mode anotherPlatform is not passed on, so it has no
                            // effect.
                            mNativeAdPairingManager.loadNative(adRequest);
                        } else {
                            success = false;
                        }
                    } else {
                        if (mNativeAdManagerInternal != null && mContext != null) {
                            mNativeAdManagerInternal.loadNative(adRequest, anotherPlatform);
                        } else {
                            success = false;
                        }
                    }
                } catch (Throwable e) {
                    AdLog.logError(e);
                    success = false;
                }
                // The listener is read when the task runs, not when loadAd was called. The
                // callback is made on the background handler thread.
                if (!success && mHkNativeAdListener != null) {
                    mHkNativeAdListener.onNativeAdFailed(5);
                }

            }
        };
        // Posted, not run, so loadAd returns at once. Because the thread is shared, a load from
        // one instance waits behind loads already posted by other instances.
        sHandler.post(temp);
    }

    /**
     * @param nativeAdView 注册的根view
     * @param views        注册的子 view
     */
    public void registerViewForInteraction(final View nativeAdView, final View... views) {
        // Same as the single-view overload, except that the child views are passed to the manager
        // along with the root.
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null) {
                            mNativeAdPairingManager.registerNativeAdviewInstance(nativeAdView, views);
                        }

                    } else {
                        if (mNativeAdManagerInternal != null) {
                            mNativeAdManagerInternal.registerNativeAdviewInstance(nativeAdView, views);
                        }
                    }
                } catch (Throwable e) {
                    AdLog.logError(e);
                }

            }
        });

    }
}
