package com.beltara.hoood.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.geo.BeltaraGeofence;
import com.beltara.hoood.geo.BeltaraGeofencePrefManager;
import com.beltara.hoood.geo.BeltaraGeofenceUtils;

public class BeltaraRebootReceiver extends BroadcastReceiver {

  public static final String TAG = BeltaraRebootReceiver.class.getSimpleName();

  //it's called after phone restart.
  @Override
  public void onReceive(Context context, Intent intent) {
    BeltaraLogUtils.d(TAG, "BeltaraRebootReceiver");

    // Reacts only to boot completed; the null check avoids calling equals on a missing action.
    if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      try {

        if (BeltaraHoood.getBuilder().isGeofenceDisabled()) {
          return;
        }

        if (!BeltaraUtils.isGooglePlayServicesAvailable(context)) {
          return;
        }

        if (!BeltaraUtils.checkLocationPermissions(context)) {
          BeltaraLogUtils.w(TAG, "initGeofence: Please, enable location permission!");
          return;
        }

        // Init must run before geofences are added back to the list.
        BeltaraGeofenceUtils.init(context);


        // Re-adds every stored geofence after reboot; ids whose stored entry is missing are
        // skipped.
        for (String id : BeltaraGeofencePrefManager.getGeofencesIds()) {
          BeltaraLogUtils.d(TAG, "BeltaraRebootReceiver id: " + id);

          BeltaraGeofence geofence = BeltaraGeofencePrefManager.getGeofence(id);

          if (geofence == null) {
            continue;
          }

          BeltaraGeofenceUtils.addGeofenceToList(geofence.getId(),
              geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(),
              geofence.getExpirationDuration(), geofence.getPolygon());

        }

      } catch (Exception e) {
        e.printStackTrace();
      }

    }

  }
}
