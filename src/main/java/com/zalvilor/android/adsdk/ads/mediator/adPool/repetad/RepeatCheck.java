/*
 * Checks, as an ad leaves a pool, whether an equal ad already sits in the pools, using one shared
 * instance that init builds from a map of pools keyed by unit id and a strategy number.
 * isHasRepeat picks a strategy and asks either the ad's own pool, every pool, or none, and each
 * pool's isHasRepeat does the actual comparison.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool.repetad;

import androidx.annotation.NonNull;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdProvidePool;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.util.L;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Map;

/**
 * 从广告池出口处判断 重复广告，
 * 根据去重策略检查本广告池或全部广告池中是否已有该广告
 */
public class RepeatCheck {
    /**
     * Held softly, so the garbage collector may clear the map; isHasRepeat then answers false.
     */
    private SoftReference<Map<String, AdProvidePool>> mAdProvidePoolMap;
    private static RepeatCheck mRepeatCheck;
    /**
     * Static and set only by the constructor, so the strategy passed to the first init stays in
     * force.
     */
    private static int wipeRepeatTactices;

    private RepeatCheck() {}

    /**
     * @return 已初始化的实例，未初始化时为 null
     */
    public static RepeatCheck getRepeatCheck() {
        // Before init this only logs and returns null, so callers must check the result.
        if(mRepeatCheck == null) {
            L.e("RepeatCheck \u8fd8\u6ca1\u6709\u521d\u59cb\u5316");
        }
        return mRepeatCheck;
    }
    //只创建一次实例，之后的调用返回已有实例
    public static RepeatCheck init(Map<String, AdProvidePool> map,int Tactices) {
        // Locking on the class makes concurrent first calls create one instance; arguments to
        // later calls are ignored.
        synchronized (RepeatCheck.class) {
            if(mRepeatCheck == null) {
                mRepeatCheck= new RepeatCheck(map,Tactices);
            }
            return mRepeatCheck;
        }
    }

    private RepeatCheck(Map<String, AdProvidePool> map,int Tactices) {
        mAdProvidePoolMap = new SoftReference<>(map);
        wipeRepeatTactices = Tactices;
    }

    private boolean wipeRepeatadUnidInside(AdObj adObj,Map<String, AdProvidePool> map) {
        // Only the pool registered under the ad's own unit id is searched.
        AdProvidePool adProvidePool = map.get(adObj.getHawkUnid());
        return adProvidePool.isHasRepeat(adObj);
    }

    private boolean wipeRepeatadAllUnid(AdObj adObj,Map<String, AdProvidePool> map) {
        Collection<AdProvidePool> values = map.values();
        // Stops at the first pool that reports a repeat; an empty map gives false.
        for(AdProvidePool adProvidePool : values) {
            if(adProvidePool.isHasRepeat(adObj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有重复
     * @param adObj 广告
     * @return true 存在重复的广告
     */
    public boolean isHasRepeat(@NonNull AdObj adObj) {
        if(mRepeatCheck == null) {
            L.i("\u6ca1\u6709\u521b\u5efaRepeatCheck\u5b9e\u4f8b");
            return false;
        }
        // State is read from the singleton rather than from this.
        Map<String, AdProvidePool> map = mRepeatCheck.mAdProvidePoolMap.get();
        if (map == null) {
            L.i("RepeatCheck \u4e2d\u7684\u6570\u636emap \u4e0d\u5b58\u5728");
            return false;
        }
        if (wipeRepeatTactices == HawkAdRequest.WIPE_REPEATAD_NOT) {
            return false;
        }
        if(wipeRepeatTactices == HawkAdRequest.WIPE_REPEATAD_ALL_UNID) {
            return mRepeatCheck.wipeRepeatadAllUnid(adObj,map);
        }
        if(wipeRepeatTactices == HawkAdRequest.WIPE_REPEATAD_UNID_INSIDE) {
            return mRepeatCheck.wipeRepeatadUnidInside(adObj,map);
        }
        // Unrecognised strategy values reach this point and report no repeat.
        return false;
    }
}
