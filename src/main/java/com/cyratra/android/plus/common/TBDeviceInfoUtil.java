/*
 * Gathers device and app details for reporting: app version, carrier name, a readable device name,
 * the first non-loopback IPv4 address, the SIM country, whether the device looks locked, and the
 * last-known GPS location with a reverse-geocoded place. Every member is a static helper with no
 * shared state. The one exception is the caller-supplied SharedLocalStorage, which getSimCountry
 * uses to remember the last good country. Several helpers log errors and fall back to an empty
 * string, null or "undefined" rather than throw. The three setLocationData overloads share one
 * flow and differ only in the target container and how coordinates are stored.
 */
package com.cyratra.android.plus.common;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.SdkDetailsHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBDeviceInfoUtil {
    private static final String TAG = "TBDeviceInfoUtil";

    /**
     * Upper-cases only the first character and leaves the rest as is, so "samsung" becomes
     * "Samsung" and "iPhone" becomes "IPhone". Null or empty input yields an empty string, not
     * null.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads versionName of this app's own package. On any failure the error is logged and the
     * empty string is returned.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * Returns the network operator name from TelephonyManager. Gives an empty string when the
     * service is unavailable or the lookup throws.
     */
    public static String getCarrier(Context context) {
        String carrierName = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                carrierName = manager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return carrierName;
    }

    /**
     * The case-insensitive prefix test keeps the brand from appearing twice. Manufacturer "Google"
     * with model "Pixel 7" gives "Google Pixel 7", while manufacturer "samsung" with model
     * "Samsung SM-G991B" gives just the capitalized model.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4,
     * non-loopback address, so with several interfaces the result depends on that order. Returns
     * null when nothing matches or when enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                NetworkInterface iface = interfaces.nextElement();
                for (Enumeration<InetAddress> enumeration = iface.getInetAddresses(); enumeration.hasMoreElements(); ) {
                    InetAddress inetAddress = enumeration.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // Only IPv4 addresses are returned, in dotted form.
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Resolves the SIM country in three tiers: SdkDetailsHelper, then TelephonyManager, then the
     * value last stored in SharedLocalStorage. A usable value from the first two tiers is saved.
     * The result is never null; the worst case is "undefined".
     */
    @NonNull
    public static String getSimCountry(SharedLocalStorage sharedLocalStorage, Context context) {
        String simCountry = SdkDetailsHelper.getSimCountryIso(context);
        // Only this tier lower-cases its result; a value from SdkDetailsHelper keeps its own case.
        // An empty TelephonyManager answer becomes "undefined", so the next check treats it like a
        // missing one.
        if (simCountry == null || "undefined".equalsIgnoreCase(simCountry)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                simCountry = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(simCountry)) {
                    Log.w(TAG, "getSimCountry: can't get country info");
                    simCountry = "undefined";
                } else {
                    simCountry = simCountry.toLowerCase();
                }
            }
        }
        // Example: on a device with no SIM, both tiers give "undefined". If an earlier call stored
        // "us", then "us" is returned and storage is not rewritten.
        if (simCountry == null || "undefined".equalsIgnoreCase(simCountry)) {
            String previousSimCountry = sharedLocalStorage.getSimCountry();
            if (TextUtils.isEmpty(previousSimCountry)) {
                simCountry = "undefined";
            } else {
                simCountry = previousSimCountry;
            }
        } else {
            sharedLocalStorage.setSimCountry(simCountry);
        }
        return simCountry;
    }

    public static boolean isDeviceLocked(Context context) {
        // If keyguard is secure, device is for sure locked
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();

        if (!locked) {
            // If it's unsecured, we detect display's state, all non-on states indicate locked (or
            // being locked)
            DisplayManager displayManager =
                    (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                // multiple displays can be connected, if one of them is with any other
                // state than STATE_ON, we consider the device is locked
                Display[] displays = displayManager.getDisplays();
                // Example: one display ON and one OFF yields true. An empty array leaves locked
                // false, since the loop never runs.
                for (Display display : displays) {
                    locked = locked || (display.getState() != Display.STATE_ON);
                }
            }
        }
        return locked;
    }

    /**
     * Writes location_lat and location_lng as floats into the given org.json object, then country,
     * region and city from a US-locale reverse geocode. Both fine and coarse permission must be
     * granted, or nothing is written. Returns quietly when there is no last-known GPS fix.
     */
    public static void setLocationData(Context context, JSONObject device) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            Log.v(TAG, "setLocationData: no location permission granted");
            return;
        }

        // This outer try is needed because JSONObject.put declares the checked JSONException. It
        // also absorbs anything else thrown while reading the location.
        try {
            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    Log.d(TAG, "setLocationData: location is null (Probably GPS_PROVIDER is disabled)");
                    return;
                }
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                // The float cast keeps only about seven significant digits, so a latitude like
                // 37.4219983 loses its last digits. The coordinates are written before geocoding,
                // so they stay even if the lookup fails.
                device.put("location_lat", (float) latitude);
                device.put("location_lng", (float) longitude);

                Geocoder geocoder = new Geocoder(context, Locale.US);
                List<Address> addresses;
                try {
                    // Asks for at most one result. An empty list makes get(0) throw
                    // IndexOutOfBoundsException, which this IOException catch does not handle. The
                    // outer catch logs it instead, leaving only the coordinates in device.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    Address address = addresses.get(0);
                    // org.json removes a key when put with a null value, so a missing country,
                    // region or city leaves that key absent.
                    device.put("country", address.getCountryName());
                    device.put("region", address.getAdminArea());
                    device.put("city", address.getLocality());
                } catch (IOException e) {
                    Log.w(TAG, "setLocationData: failed to get user readable location ", e);
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "setLocationData: LocationManager is null ");
            }
        } catch (Exception e) {
            Log.e(TAG, "setLocationData: ", e);
            e.printStackTrace();
        }

    }

    @Keep
    public static void testNuke() {
        throw new NullPointerException("TestNullPointerException");
    }

    /**
     * Same flow as the JSONObject overload, but it fills a Gson JsonObject. addProperty declares
     * no checked exception, so there is no outer try. The inner catch takes any Exception,
     * including the empty-list case.
     */
    public static void setLocationData(Context context, JsonObject device) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            Log.v(TAG, "setLocationData: no location permission granted");
            return;
        }

        if (locationManager != null) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                Log.d(TAG, "setLocationData: location is null (Probably GPS_PROVIDER is disabled)");
                return;
            }
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            device.addProperty("location_lat", (float) latitude);
            device.addProperty("location_lng", (float) longitude);

            Geocoder geocoder = new Geocoder(context, Locale.US);
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Address address = addresses.get(0);
                // Gson stores a null geocoder field as JSON null instead of leaving the key out.
                device.addProperty("country", address.getCountryName());
                device.addProperty("region", address.getAdminArea());
                device.addProperty("city", address.getLocality());
            } catch (Exception e) {
                Log.w(TAG, "setLocationData: failed to get user readable location ", e);
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "setLocationData: LocationManager is null ");
        }
    }

    /**
     * Map overload where every value is a String. Coordinates come from String.valueOf(double) at
     * full precision, e.g. "37.4219983", and geocoder fields may be put as null.
     */
    public static void setLocationData(Context context, Map<String, String> device) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            Log.v(TAG, "setLocationData: no location permission granted");
            return;
        }

        if (locationManager != null) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                Log.d(TAG, "setLocationData: location is null (Probably GPS_PROVIDER is disabled)");
                return;
            }
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            device.put("location_lat", String.valueOf(latitude));
            device.put("location_lng", String.valueOf(longitude));

            Geocoder geocoder = new Geocoder(context, Locale.US);
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Address address = addresses.get(0);
                device.put("country", address.getCountryName());
                device.put("region", address.getAdminArea());
                device.put("city", address.getLocality());
            } catch (Exception e) {
                Log.w(TAG, "setLocationData: failed to get user readable location ", e);
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "setLocationData: LocationManager is null ");
        }
    }
}
