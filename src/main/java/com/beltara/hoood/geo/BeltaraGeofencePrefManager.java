package com.beltara.hoood.geo;

import android.content.SharedPreferences;

import com.beltara.hoood.BeltaraPrefManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the registered geofences in the SDK's preferences, so they can be registered again after a
 * reboot: the set of ids, and each field under "g_&lt;id&gt;_&lt;name&gt;".
 */
public class BeltaraGeofencePrefManager extends BeltaraPrefManager {

    private static final String GEOFENCE_IDS = "beltara_geofence_ids";
    private static final String PREFIX = "g";

    public static Set<String> getGeofencesIds() {
        return new HashSet<>(getGeofenceOrBeaconId(GEOFENCE_IDS));
    }

    /**
     * Returns the stored geofence, or null when the id is not stored.
     */
    public static BeltaraGeofence getGeofence(String id) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null || !prefs.contains(key(id, "lat"))) {
            return null;
        }
        ArrayList<String> polygon = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key(id, "polygon"), "[]"));
            for (int i = 0; i < array.length(); i++) {
                polygon.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new BeltaraGeofence(id,
                Double.longBitsToDouble(prefs.getLong(key(id, "lat"), 0)),
                Double.longBitsToDouble(prefs.getLong(key(id, "lng"), 0)),
                prefs.getFloat(key(id, "radius"), 0),
                prefs.getLong(key(id, "ed"), 0),
                polygon);
    }

    static void saveGeofence(BeltaraGeofence geofence) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) {
            return;
        }
        String id = geofence.getId();
        prefs.edit()
                .putLong(key(id, "lat"), Double.doubleToRawLongBits(geofence.getLatitude()))
                .putLong(key(id, "lng"), Double.doubleToRawLongBits(geofence.getLongitude()))
                .putFloat(key(id, "radius"), geofence.getRadius())
                .putLong(key(id, "ed"), geofence.getExpirationDuration())
                .putString(key(id, "polygon"), new JSONArray(geofence.getPolygon()).toString())
                .apply();
        Set<String> ids = getGeofencesIds();
        ids.add(id);
        setGeofenceOrBeaconIds(GEOFENCE_IDS, ids);
    }

    static void removeGeofence(String id) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) {
            return;
        }
        prefs.edit().remove(key(id, "lat")).remove(key(id, "lng")).remove(key(id, "radius"))
                .remove(key(id, "ed")).remove(key(id, "polygon")).apply();
        removeGeofenceOrBeaconId(GEOFENCE_IDS, id);
    }

    private static String key(String id, String name) {
        return getGeofenceOrBeaconFieldKey(PREFIX, id, name);
    }
}
