package com.ralsalia.calculator.ad;

import java.util.LinkedList;

/**
 * Keeps the ads that were loaded but not shown, so a later request can show them.
 */
public class AdManager {
    private static final LinkedList<AdData.AdInfo> sCache = new LinkedList<>();

    /**
     * The oldest kept ad, taken out of the cache, or null when none is kept.
     */
    public static synchronized AdData.AdInfo getAd(int slot) {
        return sCache.poll();
    }

    public static synchronized void cacheAd(AdData.AdInfo adInfo) {
        if (adInfo != null) {
            sCache.add(adInfo);
        }
    }
}
