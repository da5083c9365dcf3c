/*
 * Stand-in for Google AdMob (play-services-ads, not served by the registry): a plain stand-in that
 * lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
