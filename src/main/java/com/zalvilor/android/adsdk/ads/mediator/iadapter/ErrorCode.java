package com.zalvilor.android.adsdk.ads.mediator.iadapter;

/**
 * Typed constants for ad loading errors
 */
public @interface ErrorCode {
    /**
     * Server returned a no fill response
     */
    int ERROR_CODE_NO_FILL = 3;

    /**
     * Network failure reported by the SDK itself, separate from the server's
     * ERROR_CODE_NETWORK_ERROR.
     */
    int HKSDK_NETWORK_ERROR = 4;

    int ERROR_CODE_EXCEPTION = 5;


    /**
     * Global keyword filter
     */
    int ERROR_CODE_KEYWORD_FILTED = 13;


    /**
     * loading
     */
    int LOADING = 12;

    /**
     * placementid error
     */
    int ERROR_CODE_PLACEMENTID_ERROR = 11;

    /**
     * Application data configuration error
     */
    int INIT_CONFIG_ERROR = 10;

    /**
     * Unknow error
     */
    int ERROR_UNKONWN = 9999;


    /**
     * The request exceeded the configured wait time.
     */
    int ERROR_CODE_TIME_OUT = 15;


    int ERROR_CODE_MOPUB_BINDER_IS_NULL = 16;


    /**
     * No adapter SDK was found for the platform.
     */
    int NOT_FOUND_PLATFORM_SDK = 20;

    /**
     * The ad has been shown too often.
     */
    int SHOW_LIMIT_FREQUENCY = 21;

    /**
     * Server returned a error response
     */
    int ERROR_CODE_INTERNAL_ERROR = 0;

    /**
     * Server returned a invalid request error
     */
    int ERROR_CODE_INVALID_REQUEST = 1;

    /**
     * Server returned a network error
     */
    int ERROR_CODE_NETWORK_ERROR = 2;


    /**
     * ad load too frequently
     */
    int ERROR_CODE_LOAD_TOO_FREQUENTLY = 1002;

    /**
     * placement id invalid.
     */
    int ERROR_CODE_INVALID_PLACEMENT_ID = 1203;

    /**
     * resource loading failed.
     */
    int ERROR_CODE_RESOURCE_FETCH_FAIL = 1204;


}
