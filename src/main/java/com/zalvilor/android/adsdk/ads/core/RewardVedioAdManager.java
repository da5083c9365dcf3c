/*
 * Loads and shows rewarded-video ads for one placement by trying ad platforms through a tactics
 * object. loadAd starts the tactics, and the overridden load hook attaches a fresh
 * HkRewardVedioListenerForword to each platform adapter before requesting an ad. That listener
 * relays adapter events to the app's listener, reports them through EventTrace and runs a
 * per-request timeout. Shared state: isLoading blocks overlapping loads, isCallbackApp lets only
 * the first load outcome reach the app, and currentPlatform records the platform whose ad loaded
 * first. show, isAdLoaded and destory act only on currentPlatform, so they do nothing useful
 * before an onAdLoaded.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvilor.android.adsdk.ads.RewardVedioAdListener;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.tatics.RewardVedioAdTactics;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RewardVedioAdManager {
    /**
     * Volatile because it is written from adapter callbacks and the UI thread and read in loadAd.
     */
    volatile boolean isLoading = false;
    private Context mContext;
    private RewardVedioAdListener mAdListener;
    private List<String> mDeviceIdList = new ArrayList<>();
    private String placementId;
    /**
     * startTime is reset on every platform request and endTime on success, so the load time
     * reported in RepoSuccess counts from the latest request, not from loadAd.
     */
    private long startTime;
    private long endTime;
    private RewardVedioAdTactics mRewardVedioAdTactics;
    /**
     * Replaced on every platform request; each forwarder keeps its own copy, but onError reads
     * this field, so it gets the newest id.
     */
    private String sessionId;
    volatile boolean isCallbackApp = false;
    private PlatFormAlgEntity currentPlatform;
    /**
     * Cleared at the start of each load; the failure paths tell the tactics about a failed
     * platform only while this list is empty.
     */
    List<PlatFormAlgEntity > mPlatFormAlgEntityList = new ArrayList<>();

    public RewardVedioAdManager(Context context, String placementId) {
        this.mContext = context;
        this.placementId = placementId;
        mRewardVedioAdTactics = new RewardVedioAdTacticsImpl(context, placementId);
    }

    /**
     * Forwards only to the adapter of the platform that loaded; any error is logged, not thrown.
     */
    public void destory() {
        try{
            if (currentPlatform != null && currentPlatform.getRewardVedioAdapter() != null) {
                currentPlatform.getRewardVedioAdapter().onDestroy();
            }
        }catch(Throwable e)
        {
            L.e(e);
        }
    }

    /**
     * Returns false when no platform has loaded yet or the adapter throws; otherwise the adapter
     * decides.
     */
    public boolean isAdLoaded() {
        try{
            if (currentPlatform != null && currentPlatform.getRewardVedioAdapter() != null) {
                return currentPlatform.getRewardVedioAdapter().isAdLoaded();
            }

            return false;
        }catch(Throwable e)
        {
            L.e(e);
        }

        return false;
    }

    public void loadAd() {
        try {
            // Only one load may run at a time. isLoading is cleared when a platform succeeds, when
            // all platforms have failed, or when starting the load throws.
            if(isLoading){
                L.i_r("The ad is loading,please retry latter");
                return;
            }

            // Reset before isLoading is set and startLoad runs, so callbacks of the new round
            // start from clean state; currentPlatform is kept, so show still uses the previous ad
            // until a new one loads.
            mPlatFormAlgEntityList.clear();
            isCallbackApp = false;
            isLoading = true;
            mRewardVedioAdTactics.startLoad();
        } catch (Throwable e) {
            L.e(e);
            isLoading = false;
            if (mAdListener != null) {
                // Code 5 goes to the app as is, without ErrorCodeUtils conversion.
                mAdListener.onAdFailedLoad(5);
            }
        }
    }


    public void setAdListener(RewardVedioAdListener adListener) {
        try {
            mAdListener = adListener;
        } catch (Throwable e) {
            L.e(e);
        }
    }

    public void show() {
        try {
            if (currentPlatform != null && currentPlatform.getRewardVedioAdapter() != null) {
                currentPlatform.getRewardVedioAdapter().show();
            }
        } catch (Throwable e) {
            L.e(e);
        }
    }

    /**
     * One instance per platform request, tying every event and report to that platform and session
     * id.
     */
    public class HkRewardVedioListenerForword extends RewardVedioAdListener {

        /**
         * 等待时间
         */
        private int timeoutTime = 5000;

        private static final int WAITTIME = 1;

        private PlatFormAlgEntity mPlatForm;

        private String sessionId;

        public HkRewardVedioListenerForword(PlatFormAlgEntity platFormAlgEntity, String id, int time) {
            mPlatForm = platFormAlgEntity;
            sessionId = id;
            timeoutTime = time;
            // Armed before loadAdProxy is called; a load success or failure removes the message,
            // otherwise onTimeOut runs after timeoutTime milliseconds.
            mHandler.sendEmptyMessageDelayed(WAITTIME, timeoutTime);
        }

        /**
         * Java initialises this field before the constructor body runs, so the constructor can
         * post to it. The no-argument Handler binds to the creating thread's Looper, which that
         * thread must have.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WAITTIME:
                        L.e_r("激励视频广告请求超时,请检查网络");
                        onTimeOut();
                        break;
                }
            }
        };

        @Override
        public void onAdClicked() {
            try {
                L.i("激励视频广告被点击,  平台：", mPlatForm.getName());
                if (mPlatForm != null) {
                    EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId, 4));
                }

                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onAdClosed() {
            // The app is told before the close is reported.
            L.i("激励视频广告被关闭");

            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }

            if (mPlatForm != null) {
                EventTrace.getInstance(mContext, false).repoEvent(new RepoClose(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId, mPlatForm.isReport()));
            }
        }

        @Override
        public void onAdFailedLoad(int resultCode) {
            try {
                L.i_r("激励视频广告获取失败，平台：%1$2s  失败码：%2$2d", mPlatForm.getName(), resultCode);
                // Cancelling the timer keeps onTimeOut from counting this platform as failed a
                // second time.
                mHandler.removeMessages(WAITTIME);

                if (mPlatForm != null) {
                    EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(mPlatForm.getId(), resultCode, placementId, mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
                }
                // For example, with two platforms where the first has already failed, the second
                // failure marks it failed. Once isAllFail then reports true, the app gets one
                // onAdFailedLoad with the converted code, using 0 as the platform id when there is
                // none.
                if (mPlatFormAlgEntityList.size() <= 0) {
                    mRewardVedioAdTactics.onLoadFail(mPlatForm);
                }
                if (mRewardVedioAdTactics.isAllFail() && !isCallbackApp) {
                    // Cleared even when no app listener is set, so a new loadAd can start.
                    isLoading = false;
                    if (mAdListener != null) {
                        // Set before the callback so a failure arriving during the callback is not
                        // reported again.
                        isCallbackApp = true;
                        mAdListener.onAdFailedLoad(ErrorCodeUtils.convertErrorCode(resultCode, mPlatForm == null ? 0 : mPlatForm.getId()));
                    }

                    L.i_r("所有平台都已失败，已通知应用方");
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onAdLoaded(final String adId) {
            try {
                // Any platform success ends the loading state at once.
                isLoading = false;
                endTime = System.currentTimeMillis();
                mHandler.removeMessages(WAITTIME);
                if (mPlatForm != null) {
                    L.i_r("激励视频广告获取成功,平台:%1$2s", mPlatForm.getName());
                    EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId, endTime - startTime, 4, mPlatForm.isReport()));
                }

                // Only the first success in a load becomes currentPlatform and reaches the app;
                // later successes are still reported but replace nothing. With no listener set,
                // currentPlatform stays unchanged.
                if (mAdListener != null && !isCallbackApp) {
                    currentPlatform = mPlatForm;
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mAdListener.onAdLoaded(adId);
                        }
                    });

                    // Set right after posting, before the UI-thread runnable runs, so a later
                    // success sees it immediately.
                    isCallbackApp = true;
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onAdShow() {
            L.i("激励视频广告被展示");
            if (mAdListener != null) {
                mAdListener.onAdShow();
            }

            if (mPlatForm != null) {
                EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(mPlatForm.getId(), placementId, mPlatForm.getUnid(), sessionId, 4));
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            L.i("激励视频广告播放完成");
            if (mAdListener != null) {
                mAdListener.onRewardedVideoCompleted();
            }
        }

        /**
         * Follows the same failure steps as onAdFailedLoad, but reports failure code 15 and gives
         * the app the fixed code 2.
         */
        public void onTimeOut() {
            try {
                L.i_r("激励视频广告获取超时，平台：%1$2s ", mPlatForm.getName());
                mHandler.removeMessages(WAITTIME);
                // Detaching this forwarder means late callbacks from the timed-out adapter no
                // longer reach the app.
                mPlatForm.getRewardVedioAdapter().setAdListener(null);
                if (mPlatForm != null) {
                    EventTrace.getInstance(mContext, false).repoEvent(
                        new RepoFailed(mPlatForm.getId(),
                            15, placementId,
                            mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
                }
                if (mPlatFormAlgEntityList.size() <= 0) {
                    mRewardVedioAdTactics.onLoadFail(mPlatForm);
                }
                if (mRewardVedioAdTactics.isAllFail() && !isCallbackApp) {
                    isLoading = false;

                    if (mAdListener != null) {
                        mAdListener.onAdFailedLoad(2);
                        isCallbackApp = true;
                        L.i_r("所有平台都已失败，已通知应用方");
                    }
                }
            } catch (Throwable e) {
                L.e(e);
            }
        }


    }

    /**
     * Supplies the per-platform request and error hooks that the tactics object works through.
     */
    private class RewardVedioAdTacticsImpl extends RewardVedioAdTactics {
        public RewardVedioAdTacticsImpl(Context context, String placementId) {
            super(context, placementId);
        }

        /**
         * Builds the request extras (unit id, app key and device id list), then requests through
         * the adapter if it is usable, otherwise fails the platform with code 20.
         */
        @Override public void load(final PlatFormAlgEntity platForm) {
            Runnable runnable = new Runnable() {
                @Override public void run() {
                    startTime = System.currentTimeMillis();
                    sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();
                    Map<String, Object> localExtras = new HashMap<String, Object>();
                    localExtras.put("placementid", platForm.getUnid());
                    localExtras.put("appid", platForm.getAppKey());
                    localExtras.put("deviceIds", mDeviceIdList);

                    if (platForm.getRewardVedioAdapter() != null && platForm.getRewardVedioAdapter().isUseable()) {
                        // The forwarder is attached before loadAdProxy so callbacks fired during
                        // the request reach it; the request is reported only after loadAdProxy
                        // returns.
                        RewardVedioAdListener rewardVedioAdListener = new HkRewardVedioListenerForword(platForm, sessionId, getWaitTime());
                        platForm.getRewardVedioAdapter().setAdListener(rewardVedioAdListener);
                        L.i("发起激励视频请求,平台：" + platForm.getName());
                        platForm.getRewardVedioAdapter().loadAdProxy(mContext, localExtras);
                        EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(platForm.getId(), placementId, platForm.getUnid(), sessionId, 4, platForm.isReport()));
                    } else {
                        onError(platForm, 20);
                    }
                }
            };

            // MoPub and Smart adapters must be loaded on the UI thread
            if (platForm.getId() == HawkAdPlatform.PlatForms.MOPUB.id || platForm.getId() == HawkAdPlatform.PlatForms.SMART.id) {
                ThreadHelper.runOnUiThread(runnable);
            } else {
                runnable.run();
            }

        }

        /**
         * Reports a generic failure, with platform id -1, code 2 and no unit, whatever the
         * platform was. It marks the platform failed only when one is given and passes the code to
         * the app unconverted.
         */
        @Override public void onError(PlatFormAlgEntity platForm, @ErrorCode int code) {
            try {
                L.i_r("激励视频广告获取失败，平台：%1$2s  失败码：%2$2d", platForm == null ? null : platForm.getName(), code);
                EventTrace.getInstance(mContext, false).repoEvent(
                    new RepoFailed(-1, 2, placementId, null, sessionId, 4, false));
                if (platForm != null && mPlatFormAlgEntityList.size() <= 0) {
                    mRewardVedioAdTactics.onLoadFail(platForm);
                }

                if (mRewardVedioAdTactics.isAllFail() && !isCallbackApp) {
                    isLoading = false;
                    if (mAdListener != null) {
                        mAdListener.onAdFailedLoad(code);
                        // Set after the callback, unlike in onAdFailedLoad; the app is told only
                        // once isAllFail reports true.
                        isCallbackApp = true;
                        L.i_r("所有平台都已失败，已通知应用方");
                    }

                }
            } catch (Throwable e) {
                L.e(e);
            }

        }
    }
}
