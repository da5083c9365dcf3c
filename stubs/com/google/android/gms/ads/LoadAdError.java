/*
 * Stand-in for Google AdMob (play-services-ads, not served by the registry): a plain stand-in that
 * lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The code AdMob gives a request without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
