package com.cyratra.android.plus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String BUILD_BRANCH = "releaseVersion/2.x";
    public static final String BUILD_COMMIT = "e1d7630";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int SDK_PLUS_VERSION_CODE = 242;
    public static final String SDK_PLUS_VERSION_NAME = "2.2.0";
    public static final String LIBRARY_PACKAGE_NAME = "com.cyratra.android.plus";
    public static final String CONFIG_BASE_URL = "https://cdn.cyratra.com/";
    public static final String MOBILE_CONFIG_URL = "mobile-config/{publisher-name}/v2_0/{config-id}/config.json";
    public static final String LOCALIZATION_CONFIG_URL = "mobile-config/{publisher-name}/localization.json";
    public static final String FLAVOR = "cdnConfig";
}
