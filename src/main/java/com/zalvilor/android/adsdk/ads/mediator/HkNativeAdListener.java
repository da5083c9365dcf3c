package com.zalvilor.android.adsdk.ads.mediator;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

/**
 * An app's listener for native ads: loaded (the network's ad object), failed (an error code) and
 * clicked. It is handed straight to the adapters, hence the adapter listener's members.
 */
public interface HkNativeAdListener extends HawkNativeAdapter.NativeAdapterListener {
}
