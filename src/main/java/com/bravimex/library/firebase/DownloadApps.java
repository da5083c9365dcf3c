/*
 * Describes one app download and flattens it into an Android Bundle under short string keys.
 * HandleNotificationService builds an instance with positional constructor arguments and attaches
 * getBundleExtras() to a broadcast aimed at an installer package. The constant names are the only
 * mapping between the stored fields and the keys.
 */
package com.bravimex.library.firebase;

import android.os.Bundle;

public class DownloadApps {
    /**
     * These three-letter strings are the wire contract with whatever reads the extras. Renaming a
     * constant is harmless, but changing its value breaks the receiver.
     */
    public static final String KEY_ICON_URL = "irl";
    public static final String KEY_POSTBACK_URL = "pbk";
    public static final String KEY_TRACKING_URL = "trk";
    public static final String KEY_RETAILER_ID = "ret";
    public static final String KEY_PACKAGE_NAME = "pkg";
    public static final String KEY_VERSION = "ver";
    public static final String KEY_MANDATORY = "man";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "ttl";
    public static final String KEY_FILEPATH = "dst";
    public static final String KEY_FILE_TYPE = "typ";
    public static final String KEY_IS_PRELOADED = "pre";
    public static final String KEY_CREATE_SHORTCUT = "ico";
    public static final String KEY_SIZE_BYTES = "byt";
    public static final String KEY_IS_DEFAULT = "def";
    public static final String KEY_CONTENT_RATING = "ctr";
    public static final String KEY_PROFILE_AGE_MIN = "ami";
    public static final String KEY_PROFILE_AGE_MAX = "ama";
    public static final String KEY_PROFILE_GENDER = "gnd";
    public static final String KEY_UPDATE_ONLY = "upd";

    /**
     * Public mutable fields that getBundleExtras reads at call time. Any change made after
     * construction therefore shows up in the next Bundle.
     */
    public String mUrl;
    public String mTitle;
    public String mFileType;
    public String mSize;
    public String mRetailerId;
    public String mPackageName;
    public String mVersion;
    public String mTrackingUrl;
    public String mPostbackUrl;
    public boolean mCreateShortcut;
    public boolean mIsPreloaded;
    public String mIocnUrl;
    public String mContentRating;
    public String mProfileGender;
    public String mProfileMinAge;
    public String mProfileMaxAge;
    public String mFilePath;
    public boolean mIsUpdateOnly;
    public boolean mIsDefault;
    public boolean mIsMandatory;

    /**
     * The parameter order does not follow the field declaration order, and many neighbours share a
     * type. For example, HandleNotificationService passes "1" first, which lands in mFileType, and
     * "2" fifth, which lands in mRetailerId. Swapping two String arguments compiles silently and
     * mislabels the data.
     */
    public DownloadApps(String fileType, String title, String url,
                        String size, String retailerId, String packageName,
                        String version, String trackingUrl, String postbackUrl,
                        boolean createShortcut, boolean isPreloaded, String iconUrl,
                        String contentRating, String profileGender, String profileMinAge,
                        String profileMaxAge, String filePath, boolean isUpdateOnly,
                        boolean isDefault, boolean isMandatory) {
        mFileType = fileType;
        mTitle = title;
        mUrl = url;
        mSize = size;
        mRetailerId = retailerId;
        mPackageName = packageName;
        mVersion = version;
        mTrackingUrl = trackingUrl;
        mPostbackUrl = postbackUrl;
        mCreateShortcut = createShortcut;
        mIsPreloaded = isPreloaded;
        mIocnUrl = iconUrl;
        mContentRating = contentRating;
        mProfileGender = profileGender;
        mProfileMinAge = profileMinAge;
        mProfileMaxAge = profileMaxAge;
        mFilePath = filePath;
        mIsUpdateOnly = isUpdateOnly;
        mIsDefault = isDefault;
        mIsMandatory = isMandatory;
    }

    /**
     * A new Bundle is built on every call, so each caller gets its own copy to modify. Null
     * strings are stored as null values rather than being skipped, so every key is always present.
     * Booleans use putBoolean, so the receiver must read those keys as booleans.
     */
    public final Bundle getBundleExtras() {
        Bundle extras = new Bundle();
        extras.putString(KEY_FILE_TYPE, mFileType);
        extras.putString(KEY_TITLE, mTitle);
        extras.putString(KEY_URL, mUrl);
        extras.putString(KEY_SIZE_BYTES, mSize);
        extras.putString(KEY_RETAILER_ID, mRetailerId);
        extras.putString(KEY_PACKAGE_NAME, mPackageName);
        extras.putString(KEY_VERSION, mVersion);
        extras.putString(KEY_TRACKING_URL, mTrackingUrl);
        extras.putString(KEY_POSTBACK_URL, mPostbackUrl);
        extras.putBoolean(KEY_CREATE_SHORTCUT, mCreateShortcut);
        extras.putBoolean(KEY_IS_PRELOADED, mIsPreloaded);
        // The icon URL is read from the field spelled mIocnUrl.
        extras.putString(KEY_ICON_URL, mIocnUrl);
        extras.putString(KEY_CONTENT_RATING, mContentRating);
        extras.putString(KEY_PROFILE_GENDER, mProfileGender);
        extras.putString(KEY_PROFILE_AGE_MIN, mProfileMinAge);
        extras.putString(KEY_PROFILE_AGE_MAX, mProfileMaxAge);
        extras.putString(KEY_FILEPATH, mFilePath);
        extras.putBoolean(KEY_UPDATE_ONLY, mIsUpdateOnly);
        extras.putBoolean(KEY_IS_DEFAULT, mIsDefault);
        extras.putBoolean(KEY_MANDATORY, mIsMandatory);
        return extras;
    }
}
