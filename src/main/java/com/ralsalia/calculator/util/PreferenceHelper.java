package com.ralsalia.calculator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsalia.calculator.CalculatorApplication;

/**
 * One named preferences file, e.g. getInstance("first_pref").
 */
public class PreferenceHelper {
    private final SharedPreferences mPreferences;

    private PreferenceHelper(String name) {
        mPreferences = CalculatorApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(String name) {
        return new PreferenceHelper(name);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
