/*
 * Stand-in for Google AdMob (play-services-ads, not served by the registry): a plain stand-in that
 * lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
