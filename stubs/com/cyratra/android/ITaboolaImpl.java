// Stand-in for the content SDK's parent SDK (not served): what the SDK+ core asks of it through
// SdkCore. Taboola hands out the one implementation.
package com.cyratra.android;

import androidx.annotation.Nullable;

import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.android.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.android.global_components.network.NetworkManager;

import java.util.Map;

public interface ITaboolaImpl {

    AdvertisingIdInfo getAdvertisingIdInfo();

    NetworkManager getNetworkManager();

    /**
     * The handler is asked about every uncaught exception of the process (see Taboola).
     */
    void registerTaboolaExceptionHandler(TaboolaExceptionHandler handler);

    void reportTaboolaEvent(PublisherInfo publisherInfo, @Nullable Map<String, String> extraData,
                            TaboolaMobileEvent... events);

    void setExtraProperties(Map<String, String> extraProperties);
}
