/*
 * Keeps small flags and timestamps in a private SharedPreferences file, reached through the
 * application instance, with one getter and setter pair per key. Several keys have the app version
 * code appended, so their values fall back to the default after each version change. Two pairs
 * store the current time and later test whether it still lies inside a fixed window.
 */
package com.ralsalia.calculator.cc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.utils.DeviceUtil;

public class PreferenceUtils {

    private static final String SP_NAME = "sp_tct_cc";

    /**
     * Needs CalculatorApplication.getInstance() to be available. Each call looks up the preference
     * file again.
     */
    private static SharedPreferences getSP() {
        return CalculatorApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static final String KEY_FM_CC = "fm_cc";

    public static void setFMCC(String cc) {
        getSP().edit().putString(KEY_FM_CC, cc).apply();
    }

    public static String getFMCC() {
        return getSP().getString(KEY_FM_CC, "");
    }

    private static final String KEY_GUIDE_RATE_5 = "guide_rate5";

    public static void setGuideRate5(boolean isRate5) {
        getSP().edit().putBoolean(KEY_GUIDE_RATE_5, isRate5).apply();
    }

    public static boolean isGuideRate5() {
        return getSP().getBoolean(KEY_GUIDE_RATE_5, false);
    }

    private static final String KEY_GUIDE_RATE_XX = "guide_rateXX";

    public static void setGuideRateXX(boolean isRateXX) {
        // The key becomes guide_rateXX followed by the version code, so a flag set under one
        // version reads false under the next.
        getSP().edit().putBoolean(KEY_GUIDE_RATE_XX + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), isRateXX).apply();
    }

    public static boolean isGuideRateXX() {
        return getSP().getBoolean(KEY_GUIDE_RATE_XX + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), false);
    }

    private static final String KEY_GUIDE_LATTER = "guide_latter";
    /**
     * Seven days in milliseconds is 604,800,000. It is computed in int arithmetic, which stays
     * below Integer.MAX_VALUE.
     */
    private static final long VALID_TIME_GUIDE_1 = 7 * 24 * 3600 * 1000;

    public static void setGuideLatter() {
        getSP().edit().putLong(KEY_GUIDE_LATTER, System.currentTimeMillis()).apply();
    }

    public static boolean isGuideLatter() {
        // True only if setGuideLatter ran within the last 7 days. With nothing stored, the default
        // 0 makes it false.
        return getSP().getLong(KEY_GUIDE_LATTER, 0) > System.currentTimeMillis() - VALID_TIME_GUIDE_1;
    }

    private static final String KEY_GUIDE_LATTER_3 = "guide_latter_3";
    /**
     * Three days in milliseconds is 259,200,000, also within int range.
     */
    private static final long VALID_TIME_GUIDE_3 = 3 * 24 * 3600 * 1000;

    public static void setGuideLatter3() {
        getSP().edit().putLong(KEY_GUIDE_LATTER_3 + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), System.currentTimeMillis()).apply();
    }

    public static boolean isGuideLatter3() {
        // Same window test as isGuideLatter but over 3 days and keyed per version code, so a new
        // version starts outside the window.
        return getSP().getLong(KEY_GUIDE_LATTER_3 + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), 0) > System.currentTimeMillis() - VALID_TIME_GUIDE_3;
    }

    private static final String KEY_UPDATE_IGNORE = "update_ignore";

    public static void setUpdateIgnore(boolean isIgnore) {
        getSP().edit().putBoolean(KEY_UPDATE_IGNORE + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), isIgnore).apply();
    }

    public static boolean isUpdateIgnore() {
        return getSP().getBoolean(KEY_UPDATE_IGNORE + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), false);
    }

    private static final String KEY_FIRST_EQUAL = "first_equal";

    public static void setFirstEqual(boolean isFirst) {
        getSP().edit().putBoolean(KEY_FIRST_EQUAL + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), isFirst).apply();
    }

    public static boolean isFirstEqual() {
        // Defaults to true, so each version reports a first equals until setFirstEqual(false) is
        // stored for it.
        return getSP().getBoolean(KEY_FIRST_EQUAL + DeviceUtil.getVersionCode(CalculatorApplication.getInstance()), true);
    }

}
