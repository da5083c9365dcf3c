/*
 * Turns incoming Firebase data messages into notification objects and routes them to rendering,
 * event lookups, geofence updates or beacon requests. parseRemoteMessage reads the nested
 * "notification" JSON and stores any "c" custom data in the static mCustomData. It then acts on
 * the first of the keys n, e, gl and bl that is present, or forwards the raw message otherwise.
 * The public createNotificationObject maps a type code to a set of JSON keys, and the private
 * overload fills the object from them and consumes mCustomData. parseMultiMessage handles an array
 * of "p" entries as one, sequential or grouped notifications.
 */
package com.beltara.hoood;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.geo.BeltaraGeofenceUtils;
import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.beltara.hoood.notifications.BeltaraNotificationRenderer;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to parse the notification message received
 */
public class BeltaraNotificationParser
{
	public static final String TAG = "BeltaraNotificationParser";
	
	/**
	 * The context object needed to render notification
	 */
	private Context mContext;
	
	/**
	 * The context is used for rendering, badge updates and location checks; the static methods
	 * never use it.
	 */
	public BeltaraNotificationParser(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Parses a single notification message and renders it
	 *
	 * @param key        type of notification
	 * @param jsonObject the notification message
	 */
	private void parse(String key, JSONObject jsonObject) {
		BeltaraLogUtils.d("parse() called with: type = [" + key + "], jsonObject = [" + jsonObject + "]");

		// An empty repeatOnClick is passed. For key "e" the call only requests the event's
		// notification and returns null, so nothing is rendered here in that case.
		BeltaraNotificationObject notificationObject = createNotificationObject(key, jsonObject, "");
		if (notificationObject != null) {
			BeltaraLogUtils.i(TAG, "BeltaraNotificationObject is not NULL.");
			// Only the "n" type is rendered locally. The badge is set to the stored notification
			// count plus one, e.g. a stored 4 shows 5.
			if (key.equals("n")) {
				BeltaraNotificationRenderer notificationRenderer = new BeltaraNotificationRenderer(mContext);
				notificationRenderer.renderSingleNotification(notificationObject, false);

				int count = BeltaraPrefManager.getNotificationCount();
				BeltaraUtils.setBadgeCount(mContext, count + 1);
			}
		}
	}
	
	/**
	 * Holds the "c" value of the latest remote message until the private createNotificationObject
	 * copies it and resets it to "", so only one notification object receives it.
	 */
	private static String mCustomData = "";
	
	public static BeltaraNotificationObject createNotificationObject(String unescapedJSONType,
	                                                                JSONObject jsonObject,
	                                                                String repeatOnClick)
	{

		BeltaraLogUtils.d(TAG, "createNotificationObject() json type: [" +  unescapedJSONType
			+ "], Json object: " + jsonObject + "], repeat on click: [" + repeatOnClick + "]");
		
		try
		{
			// The view tracker fires before the type switch, so it runs even for the "e" type and
			// for unknown types; unknown types fall through to the null return.
			viewTracker(jsonObject);

			switch (unescapedJSONType)
			{
				// For "e", adex defaults to false when absent, and the event id is passed to
				// BeltaraRequest; no object is returned.
				case "e":
					if (jsonObject.has("e"))
					{
						boolean isAdex = false;
						if (jsonObject.has("adex"))
							isAdex = jsonObject.getBoolean("adex");

						String eventId = jsonObject.getString("e");

						BeltaraRequest.getNotification(eventId, isAdex);
					}
					return null;

				case "n":
					// Type "n" reads impression trackers from "t", the title from "title" and the
					// display fields from the nested "n" object.
					BeltaraNotificationObject singleNotification = createNotificationObject(jsonObject,
						 	"t",
							"title",
							"n",
							repeatOnClick);
					
					BeltaraUtils.sendBeltaraMessageReceived(BeltaraHoood.getContext(), singleNotification);
					
					return singleNotification;
				
				// Type "p", used for the entries of a multi-message array, reads trackers from
				// "i", the title from "t" and the display fields from "o".
				case "p":
					return createNotificationObject(jsonObject,
						 	"i",
							"t",
							"o",
							repeatOnClick);
			}
		} catch (Exception e) {
			// Any failure, including a present JSON value of the wrong type, is reported as a
			// crash and yields null instead of propagating.
			e.printStackTrace();
			BeltaraRequest.postCrash(e.toString());
		}
		
		return null;
	}
	
	/**
	 * Expects "p" to hold an array of entries in the "p" format; the mere presence of "s" selects
	 * sequential delivery.
	 */
	void parseMultiMessage(JSONObject jsonObject, String repeatOnClick) throws Exception
	{
		BeltaraLogUtils.d(TAG, "parseMultiMessage() called with: jsonObject = [" + jsonObject + "]");
		
		if (!jsonObject.has("p")) {
			BeltaraLogUtils.e("JSON doesn't have ['p'] object!");
			return;
		}
		
		JSONArray notificationObjects = jsonObject.getJSONArray("p");
		/* Just check to ensure the objects are not empty */
		if (notificationObjects.length() == 0) {
			BeltaraLogUtils.e(TAG, "parseMultiMessage: Empty notification objects array! " +
				"Not rendering notifications.");
			return;
		}
		
		// A single entry is rendered as an ordinary notification whether or not "s" is present.
		if (notificationObjects.length() == 1) {
			BeltaraNotificationObject singleNotification = createNotificationObject("p",
					notificationObjects.getJSONObject(0), repeatOnClick);
			
			BeltaraNotificationRenderer notificationRenderer = new BeltaraNotificationRenderer(mContext);
			notificationRenderer.renderSingleNotification(singleNotification, false);
			
			BeltaraUtils.sendBeltaraMessageReceived(BeltaraHoood.getContext(), singleNotification);
			
			int count = BeltaraPrefManager.getNotificationCount();
			BeltaraUtils.setBadgeCount(mContext, count + 1);
			
			return;
		}
		
		boolean isSequential = jsonObject.has("s");
		if (isSequential)
		{
			// Each entry is rendered separately with the true flag, but the badge is raised once
			// afterwards, e.g. three entries and a stored count of 2 give a badge of 3.
			for (int i = 0; i < notificationObjects.length(); i++) {
				BeltaraNotificationObject singleNotification = createNotificationObject("p",
						notificationObjects.getJSONObject(i), repeatOnClick);
				
				BeltaraNotificationRenderer notificationRenderer = new BeltaraNotificationRenderer(mContext);
				notificationRenderer.renderSingleNotification(singleNotification, true);
				BeltaraUtils.sendBeltaraMessageReceived(BeltaraHoood.getContext(), singleNotification);
			}
			
			int count = BeltaraPrefManager.getNotificationCount();
			BeltaraUtils.setBadgeCount(mContext, count + 1);
			
			return;
		}
		
		// Without "s", all entries go into one list and a single grouped notification is built,
		// with the first entry as its main object. Since the first build clears mCustomData, only
		// that first entry carries the message's custom data.
		ArrayList<BeltaraNotificationObject> messageList = new ArrayList<>();
		for (int i = 0; i < notificationObjects.length(); i++) {
			messageList.add(createNotificationObject(
					"p",
					notificationObjects.getJSONObject(i),
					repeatOnClick
			));
		}
		
		BeltaraNotificationRenderer notificationRenderer = new BeltaraNotificationRenderer(mContext);
		notificationRenderer.createMultiMessageNotification(messageList,
				messageList.get(0), notificationObjects.length());
		BeltaraUtils.sendBeltaraMultiMessageReceived(mContext, messageList);
		
		int count = BeltaraPrefManager.getNotificationCount();
		BeltaraUtils.setBadgeCount(mContext, count + 1);
	}
	
	/**
	 * Parses the remote message received
	 *
	 * @param remoteMessage the remote message
	 */
	public void parseRemoteMessage(RemoteMessage remoteMessage)
	{
		try
		{
			// getData returns a string map, so the "notification" value is itself a JSON string
			// and is parsed a second time below.
			JSONObject remoteMessageJSON = new JSONObject(remoteMessage.getData());
			
			if (remoteMessageJSON.has("notification"))
			{
				JSONObject json = new JSONObject(remoteMessageJSON.getString("notification"));
				
				BeltaraLogUtils.d(TAG, "parseRemoteMessage() JSON: " + json);

				// The custom data is broadcast at once and also kept in mCustomData, so the
				// notification object built next from this message carries it.
				if (json.has("c"))
				{
					mCustomData = json.getString("c");
					BeltaraUtils.sendBeltaraCustomAction(BeltaraHoood.getContext(), mCustomData);
				}
				
				boolean isAppInBackground = json.has("a");
				
				// Only the first matching key among n, e, gl and bl is handled; a payload with
				// none of them is forwarded to the app unchanged.
				if (json.has("n"))
				{
					parse("n", json);
				} else if (json.has("e"))
				{
					parse("e", json);
				} else if (json.has("gl"))
				{
					/* Checking if geofence module is disabled or not */
					if (BeltaraHoood.getBuilder().isGeofenceDisabled())
					{
						return;
					}
					/* Checking for google play service */
					if (!BeltaraUtils.isGooglePlayServicesAvailable(mContext))
					{
						return;
					}
					/* Permission checker */
					if (!BeltaraUtils.checkLocationPermissions(mContext))
					{
						BeltaraLogUtils.w(TAG, "initGeofence: Please, enable location permission!");
						return;
					}
					// Reached only when the geofence module is enabled, Play Services is available
					// and location permission is granted. Otherwise the update is dropped, and
					// only the permission case is logged.
					parseGeofence(json.getJSONArray("gl"));
				} else if (json.has("bl"))
				{
					// The "bl" value is passed on as a string to request beacons from the server.
					BeltaraRequest.askForBeacons(json.getString("bl"));
				} else
				{
					BeltaraUtils.sendCustomMessageReceived(mContext, remoteMessage);
				}
			} else
			{
				BeltaraUtils.sendCustomMessageReceived(mContext, remoteMessage);
			}
		} catch (Exception e)
		{
			// On any parse or dispatch failure the error is reported and the raw message is still
			// handed to the app as a custom message.
			BeltaraRequest.postCrash(e.getMessage());
			BeltaraUtils.sendCustomMessageReceived(mContext, remoteMessage);
		}
	}
	
	/**
	 * Each field is read only when its key is present. org.json getters throw JSONException when a
	 * present value cannot be converted, and the exception reaches the public overload's catch.
	 */
	private static BeltaraNotificationObject createNotificationObject(JSONObject jsonObject,
	                                                                 String trackerKey,
	                                                                 String titleKey, String bodyKey,
	                                                                 String repeatOnClick) throws Exception
	{
		BeltaraNotificationObject notificationObject = new BeltaraNotificationObject();
		// The whole entry is kept as its JSON string alongside the fields extracted below.
		notificationObject.setObject(jsonObject.toString());
		notificationObject.setCustomData(mCustomData);
		// Reset right after copying, so the same custom data is not attached to later
		// notifications.
		mCustomData = "";
		notificationObject.setRepeatOnClick(repeatOnClick);
		//notification id derived from the device uptime
		notificationObject.setNotificationId((int) SystemClock.uptimeMillis());
		if (jsonObject.has(trackerKey))
		{
			JSONArray impressionTrackerArray = jsonObject.getJSONArray(trackerKey);
			ArrayList<String> impressionTrackerArrayList = new ArrayList<>();
			for (int i = 0; i < impressionTrackerArray.length(); i++)
			{
				String impressionTracker = impressionTrackerArray.getString(i);
				BeltaraLogUtils.i(TAG, "Imp tracker: " + impressionTracker);
				impressionTrackerArrayList.add(impressionTracker);
			}
			notificationObject.setImpTrackerArray(impressionTrackerArrayList);
		}
		if (jsonObject.has(titleKey))
		{
			notificationObject.setTitle(jsonObject.getString(titleKey));
		}
		if (jsonObject.has(bodyKey))
		{
			JSONObject notification = jsonObject.getJSONObject(bodyKey);
			if (notification.has("image"))
			{
				notificationObject.setImage(notification.getString("image"));
			}
			if (notification.has("icon"))
			{
				notificationObject.setIcon(notification.getString("icon"));
			}
			if (notification.has("body"))
			{
				notificationObject.setDescription(notification.getString("body"));
			}
			if (notification.has("actions"))
			{
				notificationObject.setActions(notification.getJSONArray("actions").toString());
			}
			if (notification.has("silent"))
			{
				// The silent and renotify flags are stored as 1 for true and 0 for false.
				notificationObject.setSilent(notification.getBoolean("silent") ? 1 : 0);
			}
			if (notification.has("ac"))
			{
				notificationObject.setAppNameColor(notification.getString("ac"));
			}
			if (notification.has("tc"))
			{
				notificationObject.setTitleColor(notification.getString("tc"));
			}
			if (notification.has("dc"))
			{
				notificationObject.setDescriptionColor(notification.getString("dc"));
			}
			if (notification.has("cl"))
			{
				notificationObject.setCLayout(notification.getInt("cl"));
			}
			if (notification.has("el"))
			{
				notificationObject.setELayout(notification.getInt("el"));
			}
			if (notification.has("vibrate"))
			{
				JSONArray vibration = notification.getJSONArray("vibrate");
				long[] duration = new long[vibration.length()];
				for (int i = 0; i < vibration.length(); i++)
				{
					// The vibration pattern is copied element by element, e.g. [0, 200, 100]
					// becomes a long array of 0, 200 and 100.
					duration[i] = vibration.getLong(i);
				}
				notificationObject.setVibration(duration);
			}
			if (notification.has("sound"))
			{
				String sound = notification.getString("sound");
				notificationObject.setSound(sound);
			}
			if (notification.has("tag"))
			{
				String tag = notification.getString("tag");
				notificationObject.setTag(tag);
			}
			if (notification.has("renotify"))
			{
				notificationObject.setRenotify(notification.getBoolean("renotify") ? 1 : 0);
			}
			if (notification.has("data"))
			{
				JSONObject data = notification.getJSONObject("data");
				// The nested data object supplies the click URL and, under "t", click tracker URLs
				// that are kept apart from the impression trackers read above.
				if (data.has("url"))
				{
					notificationObject.setUrl(data.getString("url"));
				}
				if (data.has("t"))
				{
					JSONArray clickTrackerArray = data.getJSONArray("t");
					ArrayList<String> clickTrackerArrayList = new ArrayList<>();
					for (int i = 0; i < clickTrackerArray.length(); i++)
					{
						String clickTracker = clickTrackerArray.getString(i);
						BeltaraLogUtils.i(TAG, "Click tracker: " + clickTracker);
						clickTrackerArrayList.add(clickTracker);
					}
					notificationObject.setClickTrackerArray(clickTrackerArrayList);
				}
			}
			if (notification.has("st"))
			{
				notificationObject.setStyle(notification.getString("st"));
			}
			// The indicator and the two arrow resources fall back to the beltara_multimessage_*
			// names when "in", "an" or "ap" is missing, so these three fields are set whenever the
			// body object exists.
			if (notification.has("in"))
			{
				notificationObject.setMultiMessageIndicator(notification.getString("in"));
			}
			else
			{
				notificationObject.setMultiMessageIndicator("beltara_multimessage_indicator");
			}
			if (notification.has("an"))
			{
				notificationObject.setMultiMessageNext(notification.getString("an"));
			}
			else
			{
				notificationObject.setMultiMessageNext("beltara_multimessage_arrow_next");
			}
			if (notification.has("ap"))
			{
				notificationObject.setMultiMessagePrevious(notification.getString("ap"));
			}
			else
			{
				notificationObject.setMultiMessagePrevious("beltara_multimessage_arrow_previous");
			}
			if (notification.has("tid"))
			{
				notificationObject.setTaskId(notification.getString("tid"));
			}
		}
		return notificationObject;
	}
	
	/**
	 * This method is used to parse and perform tasks with geofence related data
	 *
	 * @param geofencesArray geofences new array
	 */
	private void parseGeofence(JSONArray geofencesArray)
	{
		BeltaraLogUtils.d(TAG, "parseGeofence() called with: geofencesArray = [" + geofencesArray + "]");
		
		// The geofence helper is initialised with the context before any entry is added or
		// removed.
		BeltaraGeofenceUtils.init(mContext);
		
		try
		{
			String latitude, longitude;
			// Entries are handled in order; an exception stops the loop, and the changes made for
			// earlier entries stay in place.
			for (int i = 0; i < geofencesArray.length(); i++)
			{
				JSONObject geofenceJson = geofencesArray.getJSONObject(i);
				String id = geofenceJson.getString("id");
				// An entry with coordinates under "c" is added; an entry without them has its id
				// removed.
				if (geofenceJson.has("c"))
				{
					// The radius and the expiration are read as ints and widened to float and
					// long.
					float radius = geofenceJson.getInt("r");
					long expiration = geofenceJson.getInt("ed");
					
					// Only the first string of "c" is used, split on a comma with optional spaces
					// around it, e.g. "41.01, 28.97" gives latitude "41.01" and longitude "28.97".
					String coordinates[] = geofenceJson.getJSONArray("c").getString(0).split("\\s*,\\s*");
					latitude = coordinates[0];
					longitude = coordinates[1];
					
					// Optional "p" properties are collected as strings and passed to the overload
					// that accepts them.
					if (geofenceJson.has("p"))
					{
						JSONArray propertiesArray = geofenceJson.getJSONArray("p");
						ArrayList<String> propertiesList = new ArrayList<>(propertiesArray.length());
						for (int j = 0; j < propertiesArray.length(); j++)
						{
							propertiesList.add(propertiesArray.getString(j));
						}
						
						BeltaraGeofenceUtils.addGeofenceToList(id,
								Double.valueOf(latitude),
								Double.valueOf(longitude),
								radius, expiration,
								propertiesList);
					}
					else
					{
						BeltaraGeofenceUtils.addGeofenceToList(id,
								Double.valueOf(latitude),
								Double.valueOf(longitude),
								radius, expiration);
					}
				} else
				{
					// Removal takes a list, so the single id is wrapped in one.
					ArrayList<String> idList = new ArrayList<>();
					idList.add(id);
					BeltaraGeofenceUtils.removeGeofences(idList);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void viewTracker(JSONObject jsonObject) throws Exception
	{
		// A "v" value is sent as a tracker request only when URLUtil accepts it as a URL;
		// otherwise it is just logged.
		if (jsonObject.has("v"))
		{
			String viewTracker = jsonObject.getString("v");
			
			BeltaraLogUtils.i(TAG, "View tracker: " + viewTracker);
			
			if (viewTracker != null && URLUtil.isValidUrl(viewTracker))
			{
				BeltaraRequest.getTracker(viewTracker);
			}
		}
	}
}
