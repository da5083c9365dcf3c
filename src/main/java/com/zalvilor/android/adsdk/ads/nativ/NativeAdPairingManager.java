/*
 * Drives native ad loading for one placement and relays the results to the app's listener.
 * loadNative resets the per-round state and starts the tactics. The inner tactics subclass builds
 * request parameters for each platform it is given, wraps the app listener in a per-request
 * forwarder that arms a timeout, and calls the platform adapter, on the UI thread for some
 * platforms. Forwarders collect successful platforms, report every outcome to EventTrace, and feed
 * failures back so the next platform is tried. Only the first success or the final failure reaches
 * the app.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalvilor.android.adsdk.ads.core.ErrorCodeUtils;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppGet;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 原生广告调度
 * 负责处理调用过程中的事件上报，数据回调，平台调度等
 */

public class NativeAdPairingManager {


    private Context mContext;
    private String placementId;

    /**
     * Set once an adapter request is sent and cleared on a success or on the final failure; while
     * it is set, loadNative rejects new calls.
     */
    volatile boolean isLoading = false;
    /**
     * Ensures the app listener hears at most one loaded or failed callback per round; reset in
     * loadNative.
     */
    volatile boolean isCallbackApp = false;
    /**
     * Counts loadNative rounds so a timer armed in an earlier round is ignored.
     */
    private volatile int loadRound = 0;
    private NativeAdPairTactics mNativeAdPairTactics;
    //测试设备ID
    private List<String> mDeviceIdList = new ArrayList<>();
    private int hawkAdRequestCount = 1;
    public static String IMG_URL_MODE = "imgurlmode";
    //是否是图片URL只存模式
    private boolean isImgUrlMode;
    private boolean isTesting;

    private HkNativeAdListener mHkNativeAdListener;
    /**
     * Platform that the register, unregister and destroy calls act on; set by the first success
     * and again by getAd.
     */
    private PlatFormAlgEntity currentPlatform;
    /**
     * Overwritten by each load runnable, so getAd, show events and onError use the session of the
     * most recently started request; each forwarder keeps its own copy.
     */
    private String sessionId;
    private long startTime;
    private long endTime;

    /**
     * Platforms that returned an ad in the current round, in arrival order, cleared at the start
     * of loadNative. Once it is non-empty, failures no longer advance the tactics to another
     * platform.
     */
    List<PlatFormAlgEntity> mPlatFormAlgEntityList = new ArrayList<>();

    public NativeAdPairingManager(Context context, String placementId) {
        mContext = context;
        this.placementId = placementId;

        mNativeAdPairTactics = new NativeAdTacticsImpl(context, placementId);
    }

    /**
     * 销毁
     */
    public void destory() {
        // Only the current platform's adapter is destroyed; other successful platforms in
        // mPlatFormAlgEntityList are not touched.
        if (currentPlatform != null) {
            if (currentPlatform.getHawkNativeAdapter() != null) {
                currentPlatform.getHawkNativeAdapter().onDestroy();
            }
        }
    }

    /**
     * 获取广告对象
     */
    public Object getAd() {

        if (mPlatFormAlgEntityList != null && mPlatFormAlgEntityList.size() > 0) {

            // Sorting uses PlatFormAlgEntity's own ordering, so the returned ad can come from a
            // different platform than the one first announced to the app, and currentPlatform
            // switches to it.
            Collections.sort(mPlatFormAlgEntityList);

            currentPlatform = mPlatFormAlgEntityList.get(0);
            Object hawkNativeAd = currentPlatform.getHawkNativeAd();

            //上报adapper_get
            EventTrace.getInstance(mContext, false)
                    .repoEvent(new RepoAppGet(currentPlatform.getId(), placementId, currentPlatform.getUnid(), sessionId, 4, 1, currentPlatform.isReport()));
            return hawkNativeAd;
        } else {
            return null;
        }
    }


    /**
     * 加载原生广告
     */
    public void loadNative(HawkAdRequest hawkAdRequest) {


        // A call made while a request is outstanding is dropped, not queued.
        if (isLoading) {
            L.i_r("The ad is loading,please retry latter");
            return;
        }

        mPlatFormAlgEntityList.clear();

        if (hawkAdRequest != null) {
            mDeviceIdList = hawkAdRequest.getTestDevices();
            isImgUrlMode = hawkAdRequest.isImgUrlMode();
            isTesting = hawkAdRequest.isTesting();
            hawkAdRequestCount = hawkAdRequest.getHawkAdRequestCount();
        }

        // Resetting the callback flag and bumping loadRound before starting lets this round call
        // back once and turns the pending timers of earlier rounds into no-ops.
        isCallbackApp = false;
        loadRound++;
        mNativeAdPairTactics.startLoad();


    }


    /**
     * 注册组件的交互 需要在适当的时机调用，例如 广告加载成功，展示广告的时候
     */
    public void registerNativeAdviewInstance(View adView) {
        // Each call reports a show event, so registering twice reports twice.
        if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {
            currentPlatform.getHawkNativeAdapter().registerViewForInteraction(adView);
            EventTrace.getInstance(mContext, false)
                    .repoEvent(new RepoShow(currentPlatform.getId(), placementId, currentPlatform.getUnid(), sessionId, 4));
        }
    }


    /**
     * 注册组件的交互
     */
    public void registerNativeAdviewInstance(View adView, View... clickableViews) {
        if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {
            currentPlatform.getHawkNativeAdapter().registerViewForInteraction(adView, clickableViews);
            EventTrace.getInstance(mContext, false)
                    .repoEvent(new RepoShow(currentPlatform.getId(), placementId, currentPlatform.getUnid(), sessionId, 4));
        }


    }


    /**
     * 反注册组件
     */
    public void unregisterView() {
        if (currentPlatform != null && currentPlatform.getHawkNativeAdapter() != null) {
            currentPlatform.getHawkNativeAdapter().unregisterView();
        }
    }


    /**
     * 设置原生广告监听者
     */
    public void setNativeAdListener(HkNativeAdListener nativeAdListener) {
        this.mHkNativeAdListener = nativeAdListener;
    }

    /**
     * 原生广告前转监听者
     */
    public class HkNativeAdListenerForword implements HkNativeAdListener {

        private static final int WAITTIME = 1;
        private PlatFormAlgEntity mPlatForm;
        private String sessionId;
        private int timeoutTime = 5 * 1000;
        /**
         * Captured when the forwarder is created; field initializers run before the constructor
         * body arms the timer.
         */
        private final int round = loadRound;


        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WAITTIME:
                        // E.g. the timer of a forwarder created in round 1 that fires after
                        // loadNative moved loadRound to 2 does nothing.
                        if (round != loadRound) {
                            break;
                        }
                        L.e_r("原生广告请求超时,请检查网络");
                        onTimeOut();
                        break;
                }

            }
        };



        public HkNativeAdListenerForword(PlatFormAlgEntity mPlatForm, String sessionId, int timeoutTime) {
            this.mPlatForm = mPlatForm;
            this.sessionId = sessionId;
            this.timeoutTime = timeoutTime;

            // Armed on construction with the configured wait in milliseconds; a success, a failure
            // or the timeout itself cancels it.
            mHandler.sendEmptyMessageDelayed(WAITTIME, this.timeoutTime);

        }

        @Override
        public void onAdClick() {
            try {
                L.i("原生广告被点击,  平台：", mPlatForm.getName());

                if (mPlatForm != null) {
                    //上报原生广告点击
                    EventTrace.getInstance(mContext, false)
                            .repoEvent(new RepoClick(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId, 4));
                }

                if (mHkNativeAdListener != null) {
                    mHkNativeAdListener.onAdClick();
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onNativeAdLoaded(Object ad) {
            try {
                isLoading = false;
                // The reported latency is endTime minus the shared startTime, so it is measured
                // from the most recently started request.
                endTime = System.currentTimeMillis();

                mHandler.removeMessages(WAITTIME);

                if (mPlatForm != null) {
                    L.i_r("1/原生广告获取成功,平台:%1$2s", mPlatForm.getName());
                    mPlatForm.setHawkNativeAd(ad);
                    // Every success is kept for getAd, even after the app has already been
                    // notified.
                    mPlatFormAlgEntityList.add(mPlatForm);
                    //上报上报原生加载成功
                    EventTrace.getInstance(mContext, false)
                            .repoEvent(new RepoSuccess(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId, endTime - startTime, 4, mPlatForm.isReport()));
                }

                // Only the first success reaches the app and becomes currentPlatform.
                if (mHkNativeAdListener != null && !isCallbackApp) {
                    currentPlatform = mPlatForm;
                    mHkNativeAdListener.onNativeAdLoaded(ad);
                    isCallbackApp = true;
                }
            } catch (Exception e) {
                L.e(e);
            }

        }

        @Override
        public void onNativeAdFailed(@ErrorCode int errorCode) {
            try {
                L.i_r("原生广告获取失败，平台：%1$2s  失败码：%2$2d", mPlatForm.getName(), errorCode);
                mHandler.removeMessages(WAITTIME);

                if (mPlatForm != null) {
                    EventTrace.getInstance(mContext, false)
                            .repoEvent(new RepoFailed(mPlatForm.getId(), errorCode, placementId, mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
                }

                // After any success, later failures are only reported and do not start another
                // platform.
                if (!(mPlatFormAlgEntityList.size() > 0)) {
                    mNativeAdPairTactics.onLoadFail(mPlatForm);
                }

                // The app is told only when the working list is empty and no success or earlier
                // final failure has been delivered in this round.
                if (mNativeAdPairTactics.isAllFail() && !isCallbackApp) {
                    isLoading = false;

                    if (mHkNativeAdListener != null) {
                        isCallbackApp = true;
                        mHkNativeAdListener.onNativeAdFailed(ErrorCodeUtils.convertErrorCode(errorCode, mPlatForm == null ? 0 : mPlatForm.getId()));
                    }
                    L.i_r("所有平台都已失败，已通知应用方");
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        /**
         * Runs when the timer fires in the same round; it follows the failure path with its own
         * codes.
         */
        public void onTimeOut() {

            try {
                L.i_r("原生广告获取超时，平台：%1$2s ", mPlatForm.getName());

                mHandler.removeMessages(WAITTIME);

                // Detaching the listener means a late result from this adapter is not forwarded.
                mPlatForm.getHawkNativeAdapter().setNativeListener(null);
                //上报上报原生加载失败
                if (mPlatForm != null) {
                    // A timeout is reported with failure code 15 but surfaced to the app as 2.
                    EventTrace.getInstance(mContext, false)
                            .repoEvent(new RepoFailed(mPlatForm.getId(), 15, placementId, mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
                }

                if (!(mPlatFormAlgEntityList.size() > 0)) {
                    mNativeAdPairTactics.onLoadFail(mPlatForm);
                }

                if (mNativeAdPairTactics.isAllFail() && !isCallbackApp) {
                    isLoading = false;
                    if (mHkNativeAdListener != null) {
                        mHkNativeAdListener.onNativeAdFailed(2);
                        isCallbackApp = true;
                        L.i_r("所有平台都已失败，已通知应用方");

                    }
                }

            } catch (Throwable throwable) {
                L.e(throwable);
            }

        }
    }


    /**
     * 原生广告的并发策略
     */
    private class NativeAdTacticsImpl extends NativeAdPairTactics {

        public NativeAdTacticsImpl(Context context, String placementId) {
            super(context, placementId);
        }

        @Override
        public void onError(PlatFormAlgEntity platForm, @ErrorCode int error) {
            try {
                L.i_r("原生广告获取失败，平台：%1$2s  失败码：%2$2d", platForm == null ? null : platForm.getName(), error);

                EventTrace.getInstance(mContext, false)
                        .repoEvent(new RepoFailed(-1, 2, placementId, null, sessionId, 4, false));

                // A null platform has nothing to remove; for a configuration error the working
                // list is null or empty, so isAllFail is true and the app gets the error code
                // directly.
                if (platForm != null && !(mPlatFormAlgEntityList.size() > 0)) {
                    mNativeAdPairTactics.onLoadFail(platForm);

                }

                if (mNativeAdPairTactics.isAllFail() && !isCallbackApp) {
                    isLoading = false;

                    if (mHkNativeAdListener != null) {
                        mHkNativeAdListener.onNativeAdFailed(error);
                        isCallbackApp = true;
                        L.i_r("所有平台都已失败，已通知应用方");
                    }
                }
            } catch (Throwable throwable) {
                L.e(throwable);
            }
        }

        /**
         * 并框加载逻辑
         */
        @Override
        public void load(final PlatFormAlgEntity platForm) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    startTime = System.currentTimeMillis();
                    // Built as a name-based UUID from the current time in milliseconds; the
                    // forwarder created below keeps this value while later requests overwrite the
                    // field.
                    sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();
                    Map<String, Object> params = new HashMap<>();
                    params.put("placementid", platForm.getUnid());
                    params.put("appid", platForm.getAppKey());
                    params.put("deviceIds", mDeviceIdList);
                    params.put(IMG_URL_MODE, isImgUrlMode);
                    params.put(NativeAdManagerInternal.ADESTTING, isTesting);
                    params.put(HawkNativeAd.HAWK_UNID, platForm.getHawkUnid());
                    params.put("hawkAdRequestCount", hawkAdRequestCount);

                    if (platForm.getHawkNativeAdapter() != null) {
                        // Creating the forwarder arms its timeout before the adapter is called, so
                        // an adapter that never answers ends in onTimeOut.
                        HkNativeAdListenerForword hkNativeAdListener = new HkNativeAdListenerForword(platForm, sessionId, getWaitTime());

                        platForm.getHawkNativeAdapter().setNativeListener(hkNativeAdListener);
                        // An unusable adapter fails at once with code 20 through the forwarder,
                        // which cancels the timer and advances the tactics.
                        if (platForm.getHawkNativeAdapter().isUseable()) {

                            L.i("发起并行请求,平台：" + platForm.getName());
                            platForm.getHawkNativeAdapter().loadNativeAd(mContext, params);
                            isLoading = true;
                            //上报adapter_request
                            EventTrace.getInstance(mContext, false)
                                    .repoEvent(new RepoRequest(platForm.getId(), placementId, platForm.getUnid(), sessionId, 4, platForm.isReport()));

                        } else {
                            hkNativeAdListener.onNativeAdFailed(20);

                        }
                    }
                }
            };

            // These three platforms load on the UI thread. Others run on the calling thread, which
            // may be an adapter callback thread when a failure triggers the next load.
            if (platForm.getId() == HawkAdPlatform.PlatForms.MOPUB.id || platForm.getId() == HawkAdPlatform.PlatForms.GLISPA.id ||
                    platForm.getId() == HawkAdPlatform.PlatForms.SMART.id) {
                ThreadHelper.runOnUiThread(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
