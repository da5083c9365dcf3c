package com.cyratra.android.plus.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The place that the analytics events carry, beside the device's network operator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TBDeviceInfoUtilTest.ParisGeocoder.class)
public class TBDeviceInfoUtilTest {

    /** A geocoder that places every fix in Paris. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryName("France");
            address.setAdminArea("Ile-de-France");
            address.setLocality("Paris");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void theGeocodedCityKeepsTheCarrierOfEachEventForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        JSONObject json = new JSONObject().put("carrier", "Operator");
        TBDeviceInfoUtil.setLocationData(app, json);
        assertEquals("Operator Paris", json.getString("carrier") + " " + json.getString("city"));

        JsonObject gson = new JsonObject();
        gson.addProperty("carrier", "Operator");
        TBDeviceInfoUtil.setLocationData(app, gson);
        assertEquals("Operator Paris", gson.get("carrier").getAsString() + " " + gson.get("city").getAsString());

        Map<String, String> map = new HashMap<>();
        map.put("carrier", "Operator");
        TBDeviceInfoUtil.setLocationData(app, map);
        assertEquals("Operator Paris", map.get("carrier") + " " + map.get("city"));
    }
}
