/*
 * Converts a size name into either a Google Mobile Ads AdSize constant or an HkMediatorAdSize
 * constant. Both methods compare the name with a fixed set of string literals. A name with no
 * mapping, including null, ends in an IllegalArgumentException instead of a null result.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import com.google.android.gms.ads.AdSize;

public class HawkAdSizeHelp {

    /**
     * Putting the literal first keeps null input from throwing NullPointerException. Matching is
     * case-sensitive, so "banner" does not match and throws.
     */
    public static AdSize transformToGoogleAdSize(@HawkAdSize String adSize) {
        AdSize gadSize = null;
        if ("BANNER".equals(adSize)) {
            gadSize = AdSize.BANNER;
        } else if ("FLUID".equals(adSize)) {
            gadSize = AdSize.FLUID;
        } else if ("FULL_BANNER".equals(adSize)) {
            gadSize = AdSize.FULL_BANNER;
        } else if ("LEADERBOARD".equals(adSize)) {
            gadSize = AdSize.LEADERBOARD;
        } else if ("MEDIUM_RECTANGLE".equals(adSize)) {
            gadSize = AdSize.MEDIUM_RECTANGLE;
        } else if ("LARGE_BANNER".equals(adSize)) {
            gadSize = AdSize.LARGE_BANNER;
        } else if ("SEARCH".equals(adSize)) {
        } else if ("SMART_BANNER".equals(adSize)) {
            gadSize = AdSize.SMART_BANNER;
        } else if ("WIDE_SKYSCRAPER".equals(adSize)) {
            gadSize = AdSize.WIDE_SKYSCRAPER;

        }
        // gadSize is still null only when no branch assigned it, and that is the one case that
        // throws.
        if (gadSize != null) {
            return gadSize;
        } else {
            throw new IllegalArgumentException("adSize is wrong,it must be HawkAdSize");
        }

    }

    /**
     * Takes the same names as transformToGoogleAdSize. For example, "LEADERBOARD" returns
     * HkMediatorAdSize.LEADERBOARD, which is 728 by 90 dp.
     */
    public static HkMediatorAdSize transformToTclAdSize(String adSize) {
        HkMediatorAdSize tclSize = null;
        if ("BANNER".equals(adSize)) {
            tclSize = HkMediatorAdSize.BANNER;
        } else if ("FLUID".equals(adSize)) {

        } else if ("FULL_BANNER".equals(adSize)) {
            tclSize = HkMediatorAdSize.FULL_BANNER;
        } else if ("LEADERBOARD".equals(adSize)) {
            tclSize = HkMediatorAdSize.LEADERBOARD;
        } else if ("MEDIUM_RECTANGLE".equals(adSize)) {
            tclSize = HkMediatorAdSize.MEDIUM_RECTANGLE;
        } else if ("LARGE_BANNER".equals(adSize)) {
            tclSize = HkMediatorAdSize.LARGE_BANNER;
        } else if ("SEARCH".equals(adSize)) {
        } else if ("SMART_BANNER".equals(adSize)) {
            tclSize = HkMediatorAdSize.SMART_BANNER;
        } else if ("WIDE_SKYSCRAPER".equals(adSize)) {
            tclSize = HkMediatorAdSize.WIDE_SKYSCRAPER;
        }
        if (tclSize != null) {
            return tclSize;
        } else {
            throw new IllegalArgumentException("adSize is wrong,it must be HawkAdSize");
        }
    }
}
