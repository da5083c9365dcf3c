package com.cyratra.android.plus.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Migrates the core storage file when its stored schema differs from the current one.
 */
public interface IStorageMigrationManager {

    /**
     * Method to determine if Core local storage migration is required.
     *
     * @param context Application context.
     * @return boolean indicating if migration is required.
     */
    boolean isMigrationRequired(Context context);

    /**
     * This method should perform storage migration to the core storage file.
     *
     * @param context Application context.
     */
    void migrate(@NonNull Context context);
}
