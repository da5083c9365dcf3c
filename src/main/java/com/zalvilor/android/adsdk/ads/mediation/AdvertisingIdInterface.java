package com.zalvilor.android.adsdk.ads.mediation;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder-side contract read through the Play Services connection.
 */
public  interface AdvertisingIdInterface extends IInterface
{
    /** Gets the Google Play advertising identifier. */
    String getId() throws RemoteException;

    /** Returns whether limit ad tracking is enabled. */
    boolean isLimitAdTrackingEnabled(boolean preference) ;
}
