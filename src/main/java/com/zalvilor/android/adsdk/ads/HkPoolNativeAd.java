/*
 * Serves native ads taken from a shared ad pool instead of requesting them directly. loadAd takes
 * an AdObj from the AdPoolScheduler singleton on a background thread. Then, on the UI thread, it
 * stores the object's loader, attaches a ListenerForword that reports clicks, and tells the
 * listener whether the load succeeded. registerViewForInteraction reports a show event and then
 * attaches the view to the loader. The loading flag, adObj and mHkPoolAd are written by those
 * threads in that order. Both loadAd overloads that take a request always throw.
 */
package com.zalvilor.android.adsdk.ads;

import android.view.View;

import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdPoolScheduler;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

public final class HkPoolNativeAd extends HKNativeAd {
    private HkNativeAdListener listener;
    private AdObj<INativeAdloader> adObj;
    private String unid;
    /**
     * Stays null until a pooled load succeeds; getAd, registerViewForInteraction and
     * unregisterView all depend on it.
     */
    private INativeAdloader mHkPoolAd;


    /**
     * Set on the calling thread and cleared on the UI thread once the pool lookup finishes.
     */
    public boolean isLoading = false;

    /**
     * Wraps the caller's listener so that each click is reported before it is passed on.
     */
    private static class ListenerForword implements HkNativeAdListener {

        private HkNativeAdListener mHkNativeAdListener;
        private AdObj<INativeAdloader> mAdObj;
        private String unitId;


        public ListenerForword(HkNativeAdListener hkAdViewListener, AdObj<INativeAdloader> adObj, String unitid) {
            mAdObj = adObj;
            mHkNativeAdListener = hkAdViewListener;
            this.unitId = unitid;
        }

        /**
         * Left empty because the wrapper is attached only after loading, when load callbacks no
         * longer apply.
         */
        @Override
        public void onNativeAdLoaded(Object nativeAd) {
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
        }

        /**
         * 上报点击后转发给外部监听
         */
        @Override
        public void onAdClick() {
            if (mAdObj != null) {
                try {
                    // The report location comes from shared preferences under the key unitId +
                    // "_typeCode", default 1; unit "abc" reads "abc_typeCode". The scheduler
                    // singleton, fetched with a null argument, provides the context.
                    int reportTargetLocation = SharedPreferenceUtils.getValueOfSharedPreferences(AdPoolScheduler.getSingleInstance(null).getContext(),
                            unitId + "_typeCode", 1);
                    EventTrace.getInstance(AdPoolScheduler.getSingleInstance(null).getContext(), false).repoEvent(
                            new RepoClick(mAdObj.getPlatformType(), unitId, mAdObj.getUnid(), mAdObj.getSessionId(), reportTargetLocation));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The caller's listener is notified even if the report above failed.
            if (mHkNativeAdListener != null) {
                mHkNativeAdListener.onAdClick();
            }
        }
    }

    public HkPoolNativeAd(String unitId) {
        this.unid = unitId;
    }

    @Override
    public Object getAd() {
        try {
            // Before a successful load mHkPoolAd is null; the exception that follows is caught and
            // null is returned.
            return mHkPoolAd.getAd();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean isLoaded() {
        // Depends only on the loader currently holding an ad, not on isLoading.
        return getAd() != null;
    }


    @Override
    public void loadAd() {
        // A second call while a load is running returns at once and gets no callback of its own.
        if (isLoading) {
            return;
        }
        isLoading = true;
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                /**
                 *  将耗时时间放到子线程做
                 */
                adObj = AdPoolScheduler.getSingleInstance(null).getAd(unid);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener runs, so a callback may call loadAd again
                        // straight away.
                        isLoading = false;
                        if (adObj != null) {
                            mHkPoolAd = adObj.getNativeAdloader();
                            // The wrapper keeps the listener set at this moment; a later
                            // setNativeAdListener does not change who receives clicks for this ad.
                            mHkPoolAd.registerNativeListener(new ListenerForword(listener, adObj, unid));
                            if (listener != null)
                                listener.onNativeAdLoaded(mHkPoolAd.getAd());
                        } else {
                            if (listener != null) {
                                // Failure code 12 is sent when the pool has no ad for this unit
                                // id.
                                listener.onNativeAdFailed(12);
                            }
                        }

                    }
                });
            }
        });
    }

    @Override
    public void registerViewForInteraction(View view) {
        try {
            if (mHkPoolAd == null) {
                return;
            }

            // 展示上报失败不影响视图注册
            try {
                // A MediatorNativeAd reports a show only when it has an adapter and adObj is set;
                // any other loader reports without that check.
                if (mHkPoolAd instanceof MediatorNativeAd) {
                    if (((MediatorNativeAd) mHkPoolAd).getAdapter() != null && adObj != null) {
                        int reportTargetLocation = SharedPreferenceUtils.getValueOfSharedPreferences(AdPoolScheduler.getSingleInstance(null).getContext(),
                                unid + "_typeCode", 1);
                        EventTrace.getInstance(AdPoolScheduler.getSingleInstance(null).getContext(), false).repoEvent(
                                new RepoShow(adObj.getPlatformType(), unid, adObj.getUnid(), adObj.getSessionId(), reportTargetLocation));
                    }

                } else {
                    int reportTargetLocation = SharedPreferenceUtils.getValueOfSharedPreferences(AdPoolScheduler.getSingleInstance(null).getContext(),
                            unid + "_typeCode", 1);
                    EventTrace.getInstance(AdPoolScheduler.getSingleInstance(null).getContext(), false).repoEvent(
                            new RepoShow(adObj.getPlatformType(), unid, adObj.getUnid(), adObj.getSessionId(), reportTargetLocation));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view is registered whether or not the show report above succeeded.
            mHkPoolAd.registerNativeAdview(view);
        } catch (Exception ex) {
            AdLog.logException(ex);
        }
    }


    @Override
    public void setNativeAdListener(HkNativeAdListener listener) {
        // The field is read when the load finishes on the UI thread, so the listener must be set
        // before that point to receive the result.
        this.listener = listener;

    }

    @Override
    public void unregisterView() {
        try {
            if (mHkPoolAd != null)
                mHkPoolAd.unregisterView();
        } catch (Exception ex) {
            AdLog.logException(ex);
        }
    }

    @Override
    public void loadAd(HawkAdRequest hawkAdRequest) {
        // Request parameters belong to the pool setup, so both overloads that take a request
        // always throw instead of loading.
        throw new IllegalArgumentException("缓存池loadAd()方法不支持传递参数,请在HkAdPool.power()中传递参数");
    }

    @Override
    public void loadAd(HawkAdRequest hawkAdRequest, boolean isAutoRenderView) {
        throw new IllegalArgumentException("缓存池loadAd()方法不支持传递参数,请在HkAdPool.power()中传递参数");
    }
}
