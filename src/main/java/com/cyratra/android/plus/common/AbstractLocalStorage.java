/*
 * Wraps one private SharedPreferences file with typed getters and setters for subclasses. Every
 * write uses apply(), which updates the in-memory values at once and persists to disk
 * asynchronously. Missing keys read back as false, -1 or null.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

public abstract class AbstractLocalStorage {
    /**
     * Also the missing-key default of getLong, so a caller cannot tell a stored -1 from an absent
     * key.
     */
    public static final int DEF_VALUE_GET_INT = -1;
    protected final SharedPreferences sharedPreferences;
    protected final Gson gson = new Gson();

    /**
     * MODE_PRIVATE limits the file to the app; instances given the same storageName read and write
     * the same preferences.
     */
    protected AbstractLocalStorage(@NonNull final Context context, @NonNull final String storageName) {
        sharedPreferences = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    protected boolean getBoolean(@NonNull final String key) {
        return getBoolean(key, false);
    }

    protected boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    protected int getInt(@NonNull final String key) {
        return sharedPreferences.getInt(key, DEF_VALUE_GET_INT);
    }

    protected long getLong(@NonNull final String key) {
        return sharedPreferences.getLong(key, -1);
    }

    @Nullable
    protected String getString(@NonNull final String key) {
        return sharedPreferences.getString(key, null);
    }

    protected void putBoolean(@NonNull final String key, final boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected void putInt(@NonNull final String key, final int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    protected void putLong(@NonNull final String key, final long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    protected void putString(@NonNull final String key, @Nullable final String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    protected void removeKey(@NonNull final String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
