package com.ralsalia.calculator.common.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher icons of installed apps, loaded once per package.
 */
public class IconCache {
    private static IconCache sInstance;
    private final Context mContext;
    private final Map<String, Drawable> mIcons = new HashMap<>();

    private IconCache(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized IconCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconCache(context);
        }
        return sInstance;
    }

    /**
     * Null when the package is not installed.
     */
    public synchronized Drawable getIcon(String packageName) {
        Drawable icon = mIcons.get(packageName);
        if (icon == null && packageName != null) {
            try {
                icon = mContext.getPackageManager().getApplicationIcon(packageName);
                mIcons.put(packageName, icon);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }
}
