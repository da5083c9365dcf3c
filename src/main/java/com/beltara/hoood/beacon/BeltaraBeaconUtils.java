package com.beltara.hoood.beacon;

import android.content.SharedPreferences;

import com.beltara.hoood.BeltaraPrefManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the beacons the back end names (answer to a "bl" message) in the SDK's preferences: the
 * set of ids, each beacon's expiration and distance under "b_&lt;id&gt;_&lt;name&gt;", and whether
 * beacons are active ("bla"). The tree has no beacon scanner that reads them.
 */
public class BeltaraBeaconUtils extends BeltaraPrefManager {

    private static final String BEACON_IDS = "beltara_beacon_ids";
    private static final String BEACONS_ACTIVE = "beltara_beacons_active";
    private static final String PREFIX = "b";

    public static void setActive(boolean active) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(BEACONS_ACTIVE, active).apply();
        }
    }

    public static void saveBeacon(String id, String expiration, long distance) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString(getGeofenceOrBeaconFieldKey(PREFIX, id, "ed"), expiration)
                .putLong(getGeofenceOrBeaconFieldKey(PREFIX, id, "distance"), distance)
                .apply();
        Set<String> ids = new HashSet<>(getGeofenceOrBeaconId(BEACON_IDS));
        ids.add(id);
        setGeofenceOrBeaconIds(BEACON_IDS, ids);
    }
}
