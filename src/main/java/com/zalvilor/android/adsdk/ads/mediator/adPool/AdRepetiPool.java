/*
 * Process-wide singleton that holds native ads per unit id in first-in, first-out lists. setAd
 * appends, getAd takes the oldest entry, and check drops expired entries. check returns the
 * shortest remaining lifetime in milliseconds, or -1 when no entry has a positive lifetime left.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查重复的广告
 *
 */
public class AdRepetiPool implements BaseAdPool.AdHolder<AdObj<INativeAdloader>, String> {

    /**
     * A list is created on the first setAd for a unit and stays in the map even after it empties.
     */
    private Map<String, List<AdObj<INativeAdloader>>> repetAds = new HashMap<>();

    private AdRepetiPool() {

    }

    public static AdRepetiPool getSingleInstance() {
        return Internal.getAdRepetiPool();
    }

    /**
     * 查询该广告池还有多久到期
     */
    public long check() {
        long nextTime = -1; // 距离最短到期时间
        // 循环检测广告池，查看广告池中哪条广告最早到期
        for (List<AdObj<INativeAdloader>> ads : repetAds.values()) {
            L.e("检测 去重池");
            // Walking backwards lets remove(i) drop an entry without skipping the next one.
            for (int i = ads.size() - 1; i >= 0; i--) {
                AdObj<INativeAdloader> abdob = ads.get(i);
                long maxValiedTime = abdob.getValiedTimeMillis();
                // A valid time of 0 means the ad never expires; it is neither removed nor counted
                // toward nextTime.
                if (maxValiedTime == 0) {
                    continue;
                }
                // Example: a valid time of 60000 for an ad loaded 45000 ms ago leaves 15000 ms.
                long currentSurplusTime = maxValiedTime - (System.currentTimeMillis() - abdob.getLoadedTime()); // 计算当前广告剩余有效时间

                if (currentSurplusTime <= 0) {
                    ads.remove(i);
                    L.e("检测系统：检测到 去重池中一条 广告过期," + "去重池还剩" + surplus());
                } else {
                    // Keeps the smallest positive remaining time across all lists.
                    if (nextTime < 0 || nextTime > currentSurplusTime) {
                        nextTime = currentSurplusTime;
                    }
                    L.e("检测系统：检测到去重池中一条 广告有效时间还剩" + currentSurplusTime + "毫秒," + "去重池还剩" + surplus() + "条广告");
                }
            }
        }
        L.e("检测系统：" + "去重池最短时间需要" + nextTime + "毫秒");
        return nextTime;
    }

    /**
     * 取出一个原生广告
     * @param unitId 广告位ID
     */
    public AdObj<INativeAdloader> getAd(String unitId) {
        return getAdFormHolder(unitId);
    }

    /**
     * 设置一个广告
     * @param unitId 广告位iD
     */
    public void setAd(String unitId, AdObj<INativeAdloader> adObj) {
        List<AdObj<INativeAdloader>> inativeLoaderList;
        if (repetAds.containsKey(unitId)) {
            inativeLoaderList = repetAds.get(unitId);
        } else {
            inativeLoaderList = new ArrayList<>();
            repetAds.put(unitId, inativeLoaderList);
        }
        inativeLoaderList.add(adObj);
    }

    /**
     * 计算当前剩余未使用的原生广告量
     */
    @Override
    public int surplus() {
        int max = 0;
        Collection<List<AdObj<INativeAdloader>>> values = repetAds.values();
        for (List<AdObj<INativeAdloader>> value : values) {
            max += value.size();
        }
        return max;
    }

    /**
     * 取出广告
     * @param unitId 广告位ID
     */
    @Override
    public AdObj<INativeAdloader> getAdFormHolder(String unitId) {
        // A null or empty id, or an unknown one, returns null.
        if (TextUtils.isEmpty(unitId) ||
                !repetAds.containsKey(unitId)) {
            return null;
        }
        List<AdObj<INativeAdloader>> adObjList = repetAds.get(unitId);
        if (adObjList.size() > 0) {
            // Takes the oldest entry first and removes it, so each ad is handed out once.
            AdObj<INativeAdloader> adLoaderAdObj = adObjList.get(0);
            adObjList.remove(0);
            L.e(repetAds.toString());
            return adLoaderAdObj;
        }
        return null;
    }

    /**
     * Holder idiom: the JVM creates the instance when getAdRepetiPool is first called, and class
     * initialization is thread-safe.
     */
    private static class Internal {
        private static final AdRepetiPool sAdRepetiPool = new AdRepetiPool();

        public static AdRepetiPool getAdRepetiPool() {
            return sAdRepetiPool;
        }
    }
}
