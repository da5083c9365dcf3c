/*
 * Keeps the SDK's persistent state in one private SharedPreferences file through static getters
 * and setters. setSharedPreferences must be called with a context first. Until then each getter
 * returns its default and each setter does nothing. Writes go through apply(), so they take effect
 * in memory at once and reach disk asynchronously. Geofence and beacon ids are stored as string
 * sets under caller-supplied keys, and per-id fields use keys built from a prefix, the id and a
 * field name.
 */
package com.beltara.hoood;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager for shared preference, used for storing data in that instance
 */
public class BeltaraPrefManager
{
	/**
	 * Shared by all static methods. It is null until setSharedPreferences runs, and while it is
	 * null every access falls back to defaults.
	 */
	private static Context mContext;

	private static final String TOKEN = "beltara_token";
	private static final String UNIQUE_ID = "beltara_unique_id";
	private static final String FIRST_LAUNCH = "beltara_first_launch";
	private static String LOCATION_TIME = "beltara_location_time";
	private static String APP_VERSION = "beltara_app_version";
	private static final String STORED_NOTIFICATIONS = "beltara_stored_notifications";
	private static String COUNT_NOTIFICATIONS = "beltara_count_notifications";
	private static final String PUSH_INIT = "beltara_push_init";
	private static final String ENABLE_SDK = "beltara_enable_sdk";
	private static final String UTM = "beltara_utm";
	private static final String UTM_OBJECT = "beltara_object";
	private static final String COUNT_REQUESTS = "beltara_count_requests";
	private static final String TRACKER_MAP = "beltara_tracker_map";
	private static String USER_UNSUBSCRIBED = "beltara_unsubscribed";
	
	static void setSharedPreferences(Context context)
	{
		mContext = context;
	}

	protected static SharedPreferences getSharedPreferences()
	{
		if (mContext == null)
		{
			return null;
		}

		// Every access uses the same file name in private mode, so the data belongs to this app
		// alone.
		return mContext.getSharedPreferences("beltara_shared_preferences", Context.MODE_PRIVATE);
	}

	public static String getToken()
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(TOKEN, "");
		}
		else
		{
			return "";
		}
	}

	public static String getStoredNotifications()
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(STORED_NOTIFICATIONS, "");
		}
		else
		{
			return "";
		}
	}
	
	public static void setNotificationsToStore(String tag)
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			// The value replaces any string stored earlier under the same key.
			prefs.edit().putString(STORED_NOTIFICATIONS, tag).apply();
		}
	}

	public static boolean isPushInitialized() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			return prefs.getBoolean(PUSH_INIT, false);
		}
		else {
			return false;
		}
	}

	public static void setPushInitialized(boolean isInited) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			prefs.edit().putBoolean(PUSH_INIT, isInited).apply();
		}
	}

	public static void setToken(String token) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			prefs.edit().putString(TOKEN, token).apply();
		}
	}

	public static String getUniqueId()
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(UNIQUE_ID, "");
		}
		else
		{
			return "";
		}
	}

	public static void setUniqueId(String uniqueId)
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putString(UNIQUE_ID, uniqueId).apply();
		}
	}

	public static boolean isAppFirstLaunch()
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			// Defaults to true until setAppFirstLaunch stores false, including while no context is
			// set.
			return prefs.getBoolean(FIRST_LAUNCH, true);
		}
		else
		{
			return true;
		}
	}
	
	public static long getLocationTime() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			// Zero means no location time has been stored.
			return prefs.getLong(LOCATION_TIME, 0);
		}
		else
		{
			return 0;
		}
	}
	
	public static void setLocationTime(long value) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putLong(LOCATION_TIME, value).apply();
		}
	}
	
	public static String getAppVersion() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(APP_VERSION, "");
		}
		else
		{
			return "";
		}
	}
	
	public static void setNotificationCount(int count)
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putInt(COUNT_NOTIFICATIONS, count).apply();
		}
	}
	
	public static int getNotificationCount()
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			// Zero when nothing is stored; the notification parser adds one to this value for the
			// badge without writing it back.
			return prefs.getInt(COUNT_NOTIFICATIONS, 0);
		}
		else
		{
			return 0;
		}
	}
	
	public static void setAppVersion(String value) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putString(APP_VERSION, value).apply();
		}
	}
	
	public static void setAppFirstLaunch() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			prefs.edit().putBoolean(FIRST_LAUNCH, false).apply();
		}
	}

	public static boolean isBeltaraEnabled() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			// The SDK counts as enabled unless false has been stored.
			return prefs.getBoolean(ENABLE_SDK, true);
		}
		else {
			return true;
		}
	}

	static void setBeltaraEnabled(boolean isEnabled) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			// No write happens when the requested state already matches the stored one.
			if (isEnabled == isBeltaraEnabled()) {
				return;
			}
			if (isEnabled) {
				// Enabling removes the key instead of storing true, relying on the true default in
				// isBeltaraEnabled.
				prefs.edit().remove(ENABLE_SDK).apply();
			}
			else {
				prefs.edit().putBoolean(ENABLE_SDK, false).apply();
			}
		}
	}
	
	public static String getUtm() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(UTM, "");
		}
		else
		{
			return "";
		}
	}
	
	public static void setUtm(String value) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putString(UTM, value).apply();
		}
	}
	
	public static String getUtmObject() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(UTM_OBJECT, "");
		}
		else
		{
			return "";
		}
	}
	
	public static void setUtmObject(String value) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putString(UTM_OBJECT, value).apply();
		}
	}
	
	public static void setCountRequests(int count)
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putInt(COUNT_REQUESTS, count).apply();
		}
	}
	
	public static int getCountRequests()
	{
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getInt(COUNT_REQUESTS, 0);
		}
		else
		{
			return 0;
		}
	}
	
	public static void setTrackerMap(String tag) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			prefs.edit().putString(TRACKER_MAP, tag).apply();
		}
	}
	
	public static String getTrackerMap() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null)
		{
			return prefs.getString(TRACKER_MAP, "");
		}
		else
		{
			return "";
		}
	}

	protected static void setGeofenceOrBeaconIds(String idsKey, Set<String> set) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			// An empty set deletes the key instead of storing an empty set, so a later read falls
			// back to the default empty set.
			if (set.size() > 0) {
				prefs.edit().putStringSet(idsKey, set).apply();
			}
			else {
				prefs.edit().remove(idsKey).apply();
			}
		}
	}

	protected static Set<String> getGeofenceOrBeaconId(String idsKey) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			// The returned set may be the instance held by SharedPreferences, so callers that
			// change it, as removeGeofenceOrBeaconId does, store a copy.
			Set<String> set = prefs.getStringSet(idsKey, new HashSet<>());
			return set;
		}
		return new HashSet<>();
	}

	protected static void removeGeofenceOrBeaconId(String key, String id) {
		// The stored set is copied before the removal. Removing the last id deletes the key
		// through setGeofenceOrBeaconIds, and an absent id leaves the set unchanged but it is
		// still written back.
		Set<String> set = new HashSet<>(getGeofenceOrBeaconId(key));
		set.remove(id);
		setGeofenceOrBeaconIds(key, set);
	}

	protected static String getGeofenceOrBeaconFieldKey(String prefix, String id, String name) {
		// Joins the parts with underscores, e.g. prefix "geo", id "12" and name "radius" give
		// "geo_12_radius".
		return prefix + "_" + id + "_" + name;
	}
	
	static void setUserUnsubscribed(String uuid) {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			// An empty uuid clears the unsubscribed marker instead of storing an empty string.
			if (uuid.equals("")) {
				prefs.edit().remove(USER_UNSUBSCRIBED).apply();
			}
			else {
				prefs.edit().putString(USER_UNSUBSCRIBED, uuid).apply();
			}
		}
	}
	
	static String getUserUnsubscribed() {
		SharedPreferences prefs = getSharedPreferences();
		if (prefs != null) {
			return prefs.getString(USER_UNSUBSCRIBED, "");
		}
		return "";
	}
	
	static boolean isUserUnsubscribed(String uuid) {
		// An empty uuid counts as unsubscribed. Otherwise it must equal the stored value, e.g.
		// with "abc" stored, "abc" gives true and "abd" gives false.
		if (uuid.equals("")) {
			return true;
		}
		else {
			return uuid.equals(getUserUnsubscribed());
		}
	}
}
