/*
 * Fills one ad position's pool serially. The constructor records how many ads are wanted and how
 * many polling rounds are allowed, takes a queryer over the unit id order sheet and starts the
 * first id. Each mail arriving on mNetPostMan either moves on to the next id or counts one more ad
 * and calls fill. fill then opens another round with a fresh queryer, reports the pool full, or
 * reports it unfilled. reload and load hand the next backup id to the pool, and a round that runs
 * out of ids falls back into fill.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool.tactices;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.adPool.AdProvidePool;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdUnitIdOrderSheet;
import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.Mail;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

/**
 * 广告位 对待广告填充的 策略
 * 基础策略：串行策略
 */
public class AdProvideTactices {
    private AdProvidePool mAdProvidePool;
    private AdUnitIdOrderSheet mSheet;
    private Context mContext;
    /**
     * Cursor over the current round of ids; it is set to null when a round runs out, which makes
     * reload do nothing until fill creates a new one.
     */
    private AdUnitIdOrderSheet.SheetQueryer mSheetQueryer;
    /**
     * Last id taken from the queryer; it is null after a round ends on a null entry, which skips
     * the preference write in fill.
     */
    private OtherAdIdBean otherAdIdBean;
    private PostMan mAdPostMan;
    /** 广告位期望拿到的广告数量 剩余值 */
    private int adCountRemind;
    /**广告位期望拿到的广告数量 */
    private int adCount;
    /** 重试次数 的 剩余值*/
    private int retryRemind;
    /** 重试次数 */
    private int retry;
    /** 接受广告平台 信件的处理 */
    public PostMan mNetPostMan = new PostMan() {
        @Override
        public void mailBox(Mail mail) {
            // Every mail type other than 111111111 counts as a failed id: the pool is told, and
            // the next backup id in the current round is tried without changing the counters.
            int code = mail.getType();
            if(code != 111111111) {
                OtherAdIdBean aKey = (OtherAdIdBean)mail.getCentent();
                mAdProvidePool.failedNotify(code,aKey);
                mAdProvidePool.logE((HawkAdIdBean) mAdProvidePool.getAdPositionBean(),"\u4e00\u6761\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25,\u5931\u8d25\u7801\uff1a" + mail.getType());
                reload();
                return;
            }
            OtherAdIdBean aKey = (OtherAdIdBean)mail.getCentent();
            //需要广告池填充
            mAdProvidePool.logi((HawkAdIdBean) mAdProvidePool.getAdPositionBean(),"\u4e00\u6761\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
            // Type 111111111 counts one more ad toward adCount before fill compares the totals.
            adCountRemind++;
            fill();
        }
    };

    /**
     * 是否拉取到足够广告
     * 1. 该广告位已加载足够数量广告
     * 2. 该广告位 已达到拉取广告最大次数，结束本次填充
     * 3. 已无其它备用id，结束本次填充
     */
    private void fill() {
        //广告因被过滤 或 某些原因，广告数量未达到期望值
        if(adCountRemind < adCount && retryRemind < retry) {
            //需要再次发起请求进行 广告填充
            ++retryRemind;
            // A fresh queryer restarts the order sheet, so each extra round walks the ids again;
            // retryRemind limits how many rounds can open.
            mSheetQueryer = mSheet.sheetQueryer();
            L.i("\u53d1\u8d77\u4e0b\u4e00\u6ce2\u8f6e\u8be2; \u5f53\u524d\u5df2\u6709\u5e7f\u544a" + mAdProvidePool.surplus() + " \u6570\u91cf\u8bb0\u5f55" + adCountRemind + "\u603b\u6570\u91cf\u8bb0\u5f55" + adCount);
            reload();
        }else if (adCountRemind >= adCount) {
            //已填充满
            L.i("\u4f9b\u7ed9\u6c60"+mAdProvidePool.getAdPositionBean().getUnitId()+ " \u5df2\u62c9\u53d6\u5230"+adCount+"\u6761\u5e7f\u544a\uff0c\u76ee\u524d\u5df2\u5168\u90e8\u5145\u6ee1\u5145\u6ee1");
            // Notifies the owner with type 111111111 and the position bean, then marks the pool's
            // run finished.
            mAdPostMan.send(111111111, mAdProvidePool.getAdPositionBean());
            mAdProvidePool.markEnd();
        }else {//未填充满
            L.i("\u4f9b\u7ed9\u6c60"+mAdProvidePool.getAdPositionBean().getUnitId()+ "\u56e0\u4e3a\u67d0\u79cd\u539f\u56e0\uff0c\u672a\u80fd\u586b\u6ee1\uff0c\u5df2\u5c1d\u8bd5\u62c9\u53d6" +retryRemind+"\u6b21");
            if (mContext != null && otherAdIdBean != null) {
                // Stores 5 under the last tried placement id plus "_typeCode", only when both a
                // context and such an id exist.
                SharedPreferenceUtils.addToSharedPreferences(mContext, otherAdIdBean.getPlacementId()+"_typeCode", 5);
            }
            mAdPostMan.send(5, mAdProvidePool.getAdPositionBean());
            mAdProvidePool.markEnd();
        }
    }
    public AdProvideTactices(Context context, AdProvidePool adProvidePool, AdUnitIdOrderSheet sheet,PostMan PostMan) {
        mContext = context;
        mSheet = sheet;
        mAdPostMan = PostMan;
        mAdProvidePool = adProvidePool;
        // Counting starts from the ads already in the pool, so a partly filled pool needs fewer
        // arrivals.
        adCountRemind = mAdProvidePool.surplus();
        HawkAdIdBean adIdBean = (HawkAdIdBean) mAdProvidePool.getAdPositionBean();
        adCount = adIdBean.getAdCount();//广告位期望拿到广告数量
        retry = adIdBean.getRetry() +1;
        // Rounds allowed = (configured retry + 1) × wanted count; for retry 2 and count 3 this
        // gives 9, and fill checks retryRemind against it.
        retry *= adCount;
        mSheetQueryer = mSheet.sheetQueryer();
        L.e("\u4f9b\u7ed9\u6c60"+adProvidePool.getAdPositionBean().getUnitId()+"\u4e32\u884c\u7b56\u7565\u542f\u52a8");
        // Only the first id is started here; any later loading is driven by mails and fill.
        load();
    }

    /**
     * 发起加载
     * @return 是否发起了加载
     */
    private boolean load() {
        // Returns false both when the sheet has no more ids and when next() gives null at the end
        // of a priority pass, and reload treats either as the end of the round.
        if(mSheetQueryer.hasNext()) {
            HawkAdIdBean adIdBean = (HawkAdIdBean) mAdProvidePool.getAdPositionBean();
            otherAdIdBean = mSheetQueryer.next();
            if(otherAdIdBean == null) {//一次优先级轮询结束
                mAdProvidePool.logi(adIdBean,"mSheetQueryer.next() == null, \u4e00\u6b21\u4f18\u5148\u7ea7\u8f6e\u8bad\u7ed3\u675f");
            }else {
                // Each id takes the position's timeout before the pool starts it, with mNetPostMan
                // as the reply channel.
                otherAdIdBean.setTimeOutMillis(adIdBean.getTiemOutMillis());
                mAdProvidePool.start(mContext,otherAdIdBean,mNetPostMan);
                return true;
            }
        }else {
            L.i("\u4f18\u5148\u7ea7\u8868\u4e2d\u6ca1\u6709\u5e7f\u544a\u4f4d");
        }
        return false;
    }

    private void reload() {
        L.e(mAdProvidePool.getAdPositionBean().getUnitId() + "\u4f9b\u7ed9\u6c60 ,\u5207\u6362 \u5907\u7528\u5e7f\u544a\u4f4d");
        // A null queryer means the round is already over, so this call starts nothing.
        if(mSheetQueryer != null) {
            if(!load()) {
                L.e(mAdProvidePool.getAdPositionBean().getUnitId() + "\u4f9b\u7ed9\u6c60 ,\u5df2\u6ca1\u6709\u591a\u4f59\u5907\u7528\u5e7f\u544a\u4f4d,\u672c\u6b21\u8f6e\u8be2\u7ed3\u675f");
                // The queryer is cleared before fill, so if fill opens no new round, later reload
                // calls do nothing.
                mSheetQueryer = null;
                fill();
            }
        }
    }
}
