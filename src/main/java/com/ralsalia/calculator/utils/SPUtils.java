package com.ralsalia.calculator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsalia.calculator.CalculatorApplication;

/**
 * The app's global preferences, one file shared by every screen.
 */
public class SPUtils {
    private static final String SP_NAME = "calculator_sp";
    private static SPUtils sInstance;

    private SPUtils() {
    }

    public static synchronized SPUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SPUtils();
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        return CalculatorApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
