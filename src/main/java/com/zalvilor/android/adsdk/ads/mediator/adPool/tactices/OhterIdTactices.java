/*
 * Loads ads for one backup id through a loader that the id's pool creates, with a bounded number
 * of retries and an optional timeout. The constructor clamps the retry count and fires the first
 * load. Each load that the pool accepts schedules timeOutTask. The listener moves every result
 * onto ThreadHelper. A success cancels the timeout and hands the loader to the pool. A failure
 * either retries through reload or reports a final failure. If the timeout fires, the task reports
 * failure with code 111112, and the listener forwards that failure to the pool without retrying.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool.tactices;

import android.content.Context;
import android.util.Log;

import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.adPool.OtherUnitIdPool;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * 给定 另一种ID 的 实际填充策略
 */
public class OhterIdTactices {
    /**
     * Upper bound for retry; with the cap of 2, one id makes at most three requests.
     */
    protected int maxRetry = 2; //最大重试次数,最终结果最多进行 1+ retry次广告请求
    protected int retry = 0;
    protected Context mContext;
    protected OtherUnitIdPool otherUnitIdPool;
    protected INativeAdloader mINativeAdloader;
    protected OtherAdIdBean otherAdIdBean;
    protected AdObj<INativeAdloader> ad;
    /**
     * Set once the timeout path has reported failure; successNotify receives it, so the pool can
     * tell that a success arrived after the timeout.
     */
    private boolean timeOuted = false; // 是否超时请求
    protected HkNativeAdListener mHkNativeAdListener = new HkNativeAdListener() {

        @Override
        public void onNativeAdFailed(final int failedCode) {
            // Failure handling runs through ThreadHelper.execute rather than on the caller's
            // thread.
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    L.i_r("\u539f\u751f\u5e7f\u544a\u83b7\u53d6\u5931\u8d25\uff0c\u5e73\u53f0\uff1a%1$2s  \u5931\u8d25\u7801\uff1a%2$2d",
                            otherAdIdBean.getPlacementId() + "----" + otherAdIdBean.getName() + "----" + otherAdIdBean.getPriority()
                            ,failedCode);
                    // 111112 is the code timeOutTask passes in; it ends the id's attempt with no
                    // retry, and the timeout is not revoked because it has already run.
                    if(failedCode == 111112) {
                        timeOuted = true;
                        otherUnitIdPool.failedNotify(failedCode,false);
                        return;
                    }
                    // Any other failure cancels the pending timeout first, so a retry is not cut
                    // short by the old deadline.
                    ThreadHelper.revokeTask(timeOutTask);
                    otherUnitIdPool.log(otherAdIdBean,"\u79fb\u9664\u8d85\u65f6\u4efb\u52a1");
                    //这里去 重试
                    if(!reload()) {
                        //说明 没有重试的必要 或重试最终结果也 失败
                        //通知 处理失败
                        L.i_r(otherAdIdBean.getPlacementId() + "--" + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "\u91cd\u8bd5" + retry + "\u904d\u4e4b\u540e,\u4ecd\u7136\u5931\u8d25");
                        // The false flag tells the pool that no retry is under way; the true flag
                        // in the other branch tells it that a result is still coming.
                        otherUnitIdPool.failedNotify(failedCode,false);
                    }else {
                        //已发起重试，继续等待广告结果
                        otherUnitIdPool.failedNotify(failedCode,true);
                    }
                }
            });
        }
        /**
         * 广告点击回调
         */
        @Override
        public void onAdClick() {

        }

        @Override
        public void onNativeAdLoaded(Object nativeAd) {
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    // Cancels the timeout so it cannot report failure after a success.
                    ThreadHelper.revokeTask(timeOutTask);
                    //广告结果回调到 广告池填充
                    otherUnitIdPool.successNotify(mINativeAdloader, timeOuted);
                }
            });
        }
    };
    public OhterIdTactices(Context context, OtherUnitIdPool otherUnitIdPool, OtherAdIdBean otherAdId) {
        mContext = context;
        retry = otherAdId.getReTryCount();
        // The configured count is clamped to 0..maxRetry: -1 becomes 0 and 5 becomes 2.
        if(retry < 0) {
            //负数视为不重试
            retry = 0;
        }
        if(retry > maxRetry) {
            retry = maxRetry;
        }
        otherAdIdBean = otherAdId;
        this.otherUnitIdPool = otherUnitIdPool;
        //初始化  获取 加载器
        mINativeAdloader = otherUnitIdPool.initNativeLoader(otherAdId);
        L.e(otherAdId.getPlacementId() + "----" + otherAdId.getName() + "----" +otherAdId.getPriority() +"\u5bb9\u5668\u7b56\u7565\u542f\u52a8");
        // timeOutTask and openRetry are field initializers, which run before this constructor body
        // even though they are written later, so both are ready here.
        load(0);
    }

    protected void load(int reloadDex) {
        L.e(otherAdIdBean.getPlacementId() + "--" + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "\u7684\u5bb9\u5668\u7684 Load\u65b9\u6cd5");
        L.e(otherAdIdBean.getName() + "\u5e73\u53f0\uff0c\u4f18\u5148\u7ea7" + otherAdIdBean.getPortType() + "\u7684\u5bb9\u5668\u7684 Load\u65b9\u6cd5");
        // reloadDex is 0 for the first request and 1 for retries, and only changes logging.
        if(reloadDex == 0) {
            L.e(otherAdIdBean.getPlacementId() + "--" + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "\u5e7f\u544a\u4f4d \u53d1\u8d77load \u91cd\u8bd5\u6b21\u6570\u4e3a" + retry);
        }
        boolean load = otherUnitIdPool.startLoad(mContext, mINativeAdloader, otherAdIdBean,mHkNativeAdListener);
        Log.e("adSdk", "  \u8bf7\u6c42\u53d1\u8d77\u6210\u529f == "+load);
        // A timeout is scheduled only when startLoad accepted the request.
        if(load) {
            startTimeOut();
        }
    }
    protected ThreadHelper.TryCatchRunnable timeOutTask = new ThreadHelper.TryCatchRunnable(new Runnable() {
        @Override
        public void run() {
            //超时了，就不关注是否有广告填充
            openRetry = false;
            //进入 广告加载失败 回调方法
            mHkNativeAdListener.onNativeAdFailed(111112);
            L.e(otherAdIdBean.getPlacementId() + "--" + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "\u8d85\u8fc7\u6700\u5927\u7b49\u5f85\u65f6\u95f4");
            openRetry = true;
        }
    });
    /**
     * 重试
     * @return true : 已发起重试
     * false : 本次无需重试 或 已没有剩余重试次数
     */
    protected boolean reload() {
        // retry is decremented after each retry starts: with retry 2, the first two ordinary
        // failures retry and the third returns false.
        if(retry > 0 && openRetry) {
            L.e(otherAdIdBean.getPlacementId() + "--" + otherAdIdBean.getName() + "--" + otherAdIdBean.getPriority() + "\u53d1\u8d77\u91cd\u8bd5");
            load(1);
            --retry;
            //已发起重试
            return true;
        }
        return false;
    }
    protected boolean openRetry = true;

    protected void startTimeOut() {
        otherUnitIdPool.log(otherAdIdBean,"\u8bbe\u7f6e\u8d85\u65f6\u4efb\u52a1");
        long timeout = otherAdIdBean.getTimeOutMillis();
        // A timeout of zero or less schedules nothing, so the request ends only through a listener
        // callback.
        if(timeout <= 0) {
            return;
        }
        ThreadHelper.executeDelay(timeOutTask,timeout);
    }

}
