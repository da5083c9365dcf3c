package com.beltara.hoood.geo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beltara.hoood.util.BeltaraDummyRemoteReceiver;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Registers the geofences the back end sends with the location services and keeps them in
 * {@link BeltaraGeofencePrefManager}, so that {@code BeltaraRebootReceiver} can register them again.
 * Callers check Play services and the location permission first. The tree has no handler for
 * transitions: the location services report them to {@link BeltaraDummyRemoteReceiver}.
 */
public class BeltaraGeofenceUtils {

    private static final String TAG = BeltaraGeofenceUtils.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private static GeofencingClient sGeofencingClient;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sGeofencingClient = LocationServices.getGeofencingClient(sContext);
    }

    public static void addGeofenceToList(String id, double latitude, double longitude, float radius, long expiration) {
        addGeofenceToList(id, latitude, longitude, radius, expiration, new ArrayList<String>());
    }

    @SuppressLint("MissingPermission")
    public static void addGeofenceToList(String id, double latitude, double longitude, float radius, long expiration,
                                         ArrayList<String> polygon) {
        BeltaraLogUtils.d(TAG, "addGeofenceToList() called with: id = [" + id + "]");
        BeltaraGeofencePrefManager.saveGeofence(new BeltaraGeofence(id, latitude, longitude, radius, expiration, polygon));

        Geofence geofence = new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expiration)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
        try {
            sGeofencingClient.addGeofences(request, getTransitionIntent());
        } catch (SecurityException e) {
            BeltaraLogUtils.e(TAG, "addGeofenceToList: location permission missing", e);
        }
    }

    public static void removeGeofences(ArrayList<String> ids) {
        BeltaraLogUtils.d(TAG, "removeGeofences() called with: ids = [" + ids + "]");
        for (String id : ids) {
            BeltaraGeofencePrefManager.removeGeofence(id);
        }
        sGeofencingClient.removeGeofences(ids);
    }

    private static PendingIntent getTransitionIntent() {
        Intent intent = new Intent(sContext, BeltaraDummyRemoteReceiver.class);
        return PendingIntent.getBroadcast(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
