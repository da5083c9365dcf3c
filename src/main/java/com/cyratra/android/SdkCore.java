/*
 * Thin facade over the implementation object returned by Taboola.getTaboolaImpl(), which it
 * fetches once in the constructor. Each public method forwards its arguments straight to that
 * object and returns its result, giving other packages access to the advertising id, the network
 * manager, exception-handler registration, event reporting and extra properties.
 */
package com.cyratra.android;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.android.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.android.global_components.network.NetworkManager;

import java.util.Map;

@SuppressLint("RestrictedApi")
public class SdkCore {

    /**
     * Fixed when the instance is built, so every call on one SdkCore goes to the same
     * implementation.
     */
    private final ITaboolaImpl taboolaImpl;

    public SdkCore() {
        this.taboolaImpl = Taboola.getTaboolaImpl();
    }

    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return taboolaImpl.getAdvertisingIdInfo();
    }

    public NetworkManager getSdkNetworkManager() {
        return taboolaImpl.getNetworkManager();
    }

    public void registerTaboolaExceptionHandler(TaboolaExceptionHandler taboolaExceptionHandler) {
        taboolaImpl.registerTaboolaExceptionHandler(taboolaExceptionHandler);
    }
    public void reportMobileEvent(final PublisherInfo publisherInfo, final TaboolaMobileEvent... events) {
        // Only publisher info and the events are forwarded; the second argument is always null
        // here.
        taboolaImpl.reportTaboolaEvent(publisherInfo, null,events);
    }


    public void setExtraProperties(@NonNull Map<String, String> extraProperties) {
        taboolaImpl.setExtraProperties(extraProperties);
    }
}
