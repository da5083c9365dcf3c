/*
 * Lifecycle and identity contract shared by the banner, interstitial and reward video adapters,
 * which forward pause, resume and destroy and report whether they are usable.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.os.Bundle;

public interface BaseAdAdapter {

    int getSdkType();

    String getSdkName();

    public void onPause();

    public void onResume();

    public void onDestroy();

    public boolean isUseable();

    class CapabilityBundleBuilder {
        private int mCapabilities;
        public CapabilityBundleBuilder () {
        }
        public CapabilityBundleBuilder setCapabilities(int capabilities) {
            mCapabilities = capabilities;
            return this;
        }
        /**
         * Packs the one stored integer into a new Bundle under the key "capabilities"; 0 if never
         * set.
         */
        public Bundle toBundle() {
            Bundle capabilities = new Bundle();
            capabilities.putInt("capabilities", mCapabilities);
            return capabilities;
        }
    }

}
