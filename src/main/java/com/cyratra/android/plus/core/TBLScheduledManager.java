package com.cyratra.android.plus.core;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * Scheduled notifications feature module. Its setters return this manager so calls can be chained.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class TBLScheduledManager implements IFeatureModule {

    /**
     * enable scheduled notification scheduler
     */
    public abstract TBLScheduledManager enable();

    /*
       check if scheduled notifications is enabled
     */
    public abstract boolean isEnabled();

    /**
     * disable scheduled notification scheduler
     */
    public abstract TBLScheduledManager disable();

    /**
     * Optionally add categories filter to received news items.
     * news items will be filtered by categories list.
     *
     * @param categoriesFilter - Publisher defined categories filter.
     */
    public abstract TBLScheduledManager setCategories(@NonNull List<String> categoriesFilter);

    /**
     * Enables/disabled Wifi mode for scheduled notification.
     * When Wifi-only mode is enabled, the scheduled notifications requests will be performed only when the device is connected via Wifi-connection.
     *
     * @param wifiOnlyMode enable/disable Wifi-only mode.
     */
    public abstract TBLScheduledManager setIsWifiOnlyMode(@Nullable Boolean wifiOnlyMode);

    /*Set the scheduled notification app icon.
 * It will be displayed on the notification.
 * */
    public abstract TBLScheduledManager setNotificationAppIcon(int notificationAppIcon);

    /*Set the scheduled notification app name. It will be displayed as the sender's name of the notification.
    * */
    public abstract TBLScheduledManager setNotificationAppNameLabel(String notificationAppNameLabel);
}
