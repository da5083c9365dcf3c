package com.beltara.hoood.util;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.beltara.hoood.BeltaraHoood;

public class BeltaraAnalytics implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = BeltaraAnalytics.class.getSimpleName();

    private Activity mActivity;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private boolean mLocationMonitorActivated = true;

    public void initLocationTracking() {

        try {

            BeltaraLogUtils.d("initLocationTracking() called.");

            if (!BeltaraUtils.isGooglePlayServicesAvailable(mActivity)) {
                return;
            }

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);

            mLocationRequest = LocationRequest.create();
            // 300000 ms asks for an update interval of five minutes.
            mLocationRequest.setInterval(300000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Each delivered location is forwarded to tracking; a null result is ignored.
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    for (Location location : locationResult.getLocations()) {
                        BeltaraLogUtils.i("Location: " + location);
                        BeltaraHoood.trackLocation(location);
                    }
                }
            };


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        BeltaraHoood.sendAnalytics();

        // Monitoring stays on unless both location tracking and geofencing are disabled in the
        // builder.
        mLocationMonitorActivated = !(BeltaraHoood.getBuilder().isTrackLocationDisabled() && BeltaraHoood.getBuilder().isGeofenceDisabled());

        if (BeltaraUtils.isGooglePlayServicesAvailable(mActivity) && mLocationMonitorActivated) {

            // Without location permission the client is never created, so resume and pause skip
            // requesting and removing updates.
            if (!BeltaraUtils.checkLocationPermissions(mActivity)) {
                BeltaraLogUtils.w("Please, enable location permission!");
                return;
            }

            initLocationTracking();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Updates run only while an activity is in the foreground and are removed again on pause.
        requestLocationUpdates();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        removeLocationUpdates();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the activity reference avoids holding it after destruction; later availability
        // checks then receive null. An activity destroyed after another one took its place, as
        // when going back, leaves the newer one in place.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * Removal repeats the availability and activation checks, and does nothing if setup never
     * completed.
     */
    public void removeLocationUpdates() {

        BeltaraLogUtils.d(TAG, "removeLocationUpdates() called");

        if (!BeltaraUtils.isGooglePlayServicesAvailable(mActivity)) {
            return;
        }

        if (!mLocationMonitorActivated) {
            return;
        }

        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    public void requestLocationUpdates() {

        BeltaraLogUtils.d(TAG, "requestLocationUpdates() called");

        if (!BeltaraUtils.isGooglePlayServicesAvailable(mActivity)) {
            return;
        }

        if (!mLocationMonitorActivated) {
            return;
        }

        // Updates are delivered on the main looper, so the callback runs on the UI thread.
        if (mFusedLocationClient != null && mLocationCallback != null && mLocationRequest != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
        }
    }

}
