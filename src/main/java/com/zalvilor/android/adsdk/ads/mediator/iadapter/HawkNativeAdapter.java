/*
 * Subclasses implement loadNativeAdOfProxy and report back through the notify methods. callBack
 * checks a single loaded ad against a keyword filter and wraps the outcome in a CallBackRunnable
 * for ThreadHelper.runOnUiThread. The filter is static, so all adapters share one keyword list,
 * built lazily on the first load or rebuilt by updateFilter from the comma-separated keyWord
 * preference. When the runnable runs it dispatches on the type string, refreshing adDigits through
 * generateDigits before a success callback.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.facebook.ads.NativeAd;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for native ad adapters. Every outcome is sent to the listener through ThreadHelper, and
 * loaded ads pass the keyword filter first.
 */
public abstract class HawkNativeAdapter {

    public static final int DEFAULT_LOAD_SIZE = 1;
    /**
     * Shared by every adapter instance; null until the first loadNativeAd or updateFilter.
     */
    private static KeywordFilter mFilter;
    /**
     * Type tags passed from callBack to CallBackRunnable, which compares them with equals.
     */
    private final String ADLOAD_ADS = "adload_ads";
    private final String ADLOAD_AD = "adload_ad";
    private final String FAILED = "failed";
    private final String FILTERED = "filtered";
    protected String adDigits;
    protected NativeAdapterListener mListener;

    private void callBack(String type, Object gmsNativeAd,
            List<HawkNativeAd> gmsNativeAds, int errorCode) {
        // Only the single-ad type is checked; a match becomes a FILTERED failure carrying
        // ERROR_CODE_KEYWORD_FILTED, while list results pass through unchecked.
        if (ADLOAD_AD.equals(type) && mFilter != null && mFilter.isFiltered(gmsNativeAd)) {
            type = FILTERED;
            errorCode = ErrorCode.ERROR_CODE_KEYWORD_FILTED;
        }
        ThreadHelper.runOnUiThread(
                new CallBackRunnable(type, gmsNativeAd, gmsNativeAds, errorCode));
    }

    /**
     * Rebuilds the shared filter, so a changed keyWord preference applies to every adapter's next
     * single-ad result.
     */
    public static void updateFilter(Context context) {
        mFilter = new KeywordFilter(context);
    }

    public abstract String getSdkName();

    public abstract HawkAdPlatform.NativePlatForms getPlatForm();

    public String getAdDigits() {
        return adDigits;
    }

    @RequiresPermission("android.permission.INTERNET")
    public boolean loadNativeAd(@NonNull Context context, @NonNull Map extras) {
        if (mFilter == null) {
            mFilter = new KeywordFilter(context);
        }
        // Any exception from the subclass's load is reported to the listener as
        // ERROR_CODE_EXCEPTION and the call returns false.
        try {
            return loadNativeAdOfProxy(context, extras);
        } catch (Exception e) {
            e.printStackTrace();
            notifyNativeAdFailed(ErrorCode.ERROR_CODE_EXCEPTION);
        }
        return false;
    }

    protected abstract boolean loadNativeAdOfProxy(@NonNull Context context,
            @NonNull Map localExtras);

    public abstract void onDestroy();

    public void registerViewForInteraction(@NonNull View adContentView,
            @NonNull View... clickableView) {
    }

    public abstract boolean registerViewForInteraction(@NonNull View adContentView);

    public abstract boolean isUseable();

    public abstract Object getHawkNativeAd();

    public abstract void unregisterView();

    public abstract String generateDigits();

    /**
     * Unlike the other notifications this calls the listener directly on the caller's thread.
     */
    public void notifyNativeAdClick(HawkNativeAdapter hawkNativeAdapter) {
        if (mListener != null) {
            mListener.onAdClick();
        }
    }

    /**
     * The current ad object is passed along, but the failure branch of CallBackRunnable ignores
     * it.
     */
    protected void notifyNativeAdFailed(int errorCode) {
        callBack(FAILED, getHawkNativeAd(), null, errorCode);
    }

    protected void notifyNativeAdLoaded(Object gmsNativeAd) {
        callBack(ADLOAD_AD, gmsNativeAd, null, 0);
    }

    protected void notifyNativeAdLoaded(List<HawkNativeAd> gmsNativeAds) {
        callBack(ADLOAD_ADS, getHawkNativeAd(), gmsNativeAds, 0);
    }

    public void setNativeListener(NativeAdapterListener nativeAdapterListener) {
        mListener = nativeAdapterListener;
    }

    public interface NativeAdapterListener {

        void onNativeAdLoaded(Object gmsNativeAd);

        void onNativeAdFailed(int errorCode);

        void onAdClick();
    }

    private static class KeywordFilter {

        List<String> keywords = new ArrayList<>();


        public KeywordFilter(Context context) {
            // Example: a preference of "casino, loan,,casino" yields [casino, loan]; pieces are
            // trimmed, empty ones skipped and duplicates kept once.
            String[] split = SharedPreferenceUtils.getValueOfSharedPreferences(context, "keyWord", "").split(",");
            for (int i = 0; i < split.length; i++) {
                String temp = split[i].trim();
                if (temp.length() > 0 && !keywords.contains(temp)) {
                    keywords.add(temp);
                }
            }
        }

        /**
         * Null ads, an empty keyword list or an ad of any other type are never filtered.
         */
        public boolean isFiltered(Object object) {
            if (object == null) {
                return false;
            }

            if (keywords.size() == 0) {
                return false;
            }

            if (object instanceof com.google.android.gms.ads.nativead.NativeAd) {
                return isFilteredGmsAd((com.google.android.gms.ads.nativead.NativeAd) object);
            }

            if (object instanceof NativeAd) {
                return isFilteredFbAd((NativeAd) object);
            }

            return false;

        }

        /**
         * Google native ads are matched on their headline.
         */
        private boolean isFilteredGmsAd(com.google.android.gms.ads.nativead.NativeAd gmsAd) {
            CharSequence headline = gmsAd.getHeadline();
            return headline != null && containsKeyword(headline.toString());
        }

        /**
         * Facebook native ads are matched on the advertiser name.
         */
        private boolean isFilteredFbAd(NativeAd facebookNativeAd) {
            return containsKeyword(facebookNativeAd.getAdvertiserName());
        }

        private boolean containsKeyword(String targetString) {
            if (targetString == null) {
                return false;
            }
            for (int i = 0; i < keywords.size(); i++) {
                // Plain substring match, case-sensitive. A null text is never filtered.
                if (targetString.contains(keywords.get(i))) {
                    AdLog.info("Ad droped:\t" + targetString + ", (" + keywords.get(i) + ")");
                    return true;
                }

            }
            return false;
        }

    }

    private class CallBackRunnable implements Runnable {

        private String action;
        private Object ad;
        private List<HawkNativeAd> ads;
        private int errorCode;

        public CallBackRunnable(String action, Object ad, List<HawkNativeAd> ads, int errorCode) {
            this.action = action;
            this.ad = ad;
            this.ads = ads;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            try {
                // mListener is read when the runnable runs, not when it was posted, so a listener
                // cleared in between drops the result.
                if (mListener != null) {
                    if (ADLOAD_AD.equals(action)) {
                        // adDigits is refreshed before the listener runs so getAdDigits reflects
                        // the ad being delivered.
                        adDigits = generateDigits();
                        mListener.onNativeAdLoaded(ad);
                    } else if (ADLOAD_ADS.equals(action)) {
                        adDigits = generateDigits();
                        // The list goes to the Object overload, so the listener must check its
                        // type.
                        mListener.onNativeAdLoaded(ads);
                    } else if (FAILED.equals(action)) {
                        mListener.onNativeAdFailed(errorCode);
                    } else if (FILTERED.equals(action)) {
                        mListener.onNativeAdFailed(errorCode);
                    } else {
                        AdLog.warn(
                                "Unexpected type in HawkNativeAdapter.CallBackRunnable");
                    }
                }
            } catch (Exception e) {
                // Exceptions from generateDigits or the listener are caught and printed so they do
                // not escape the posted runnable.
                e.printStackTrace();
            }
        }
    }
}
