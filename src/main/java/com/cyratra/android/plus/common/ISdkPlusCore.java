/*
 * Abstract access point to the SDK's shared services, such as the application context,
 * configuration, Gson, executors, network manager, local storage and event reporting, plus static
 * build information. Subclasses supply the instances; the static methods return fixed values.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.core.ConfigManager;
import com.cyratra.android.plus.core.SdkPlusConfig;
import com.cyratra.android.plus.core.SdkPlusExecutors;

public abstract class ISdkPlusCore {

    public abstract AdvertisingIdInfo getAdvertisingIdInfo();
    public abstract Context getApplicationContext();
    public abstract void rescheduleConfigJobIfNeeded();
    /**
     * Compares against "debug"; with getBuildType fixed to "release", this returns false.
     */
    public static boolean isDebug(){
        return TextUtils.equals(getBuildType(),"debug");
    }

    public static String getBuildType(){
        return "release";
    }
    public abstract ConfigManager getConfigManager();
    public abstract Gson getGson();
    public abstract String getLocalizedPublisherName();
    public abstract SdkPlusConfig getSdkPlusConfig();
    public abstract SdkPlusExecutors getSdkPlusExecutors();
    public abstract SdkPlusNetworkManager getSdkPlusNetworkManager();
    public abstract SharedLocalStorage getSharedLocalStorage();
    public static String getVersionName(){
        return "2.2.0";
    }
    /**
     * Takes any number of events in one call, including none.
     */
    public abstract void reportMobileEvent(TaboolaMobileEvent... events);
}
