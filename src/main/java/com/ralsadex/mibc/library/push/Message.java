/*
 * Holds one push notification's text, sound, timing, visual and launch settings, and carries it
 * between components as a Parcelable. parse fills every field from a JSON object with defaults and
 * shifts the show times by the zone offset. It also fills the customData and activityExtras maps,
 * then builds the activity intent, which copies activityExtras. The service and broadcast
 * resolvers return action strings and raise the isStartService and isStartBroadcast flags.
 * writeToParcel and the Parcel constructor must read and write fields in exactly the same order.
 */
package com.ralsadex.mibc.library.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a push notification.
 */
@Keep
public class Message implements Parcelable {

    static final int MESSAGE_VERSION = 1;
    public final static int MESSAGETYPE_NORMAL = 0;
    public final static int MESSAGETYPE_BIGTEXTSTYLE = 1;
    public final static int MESSAGETYPE_BIGPICTURESTYLE = 2;
    public final static int MESSAGETYPE_HANGUP = 3;    // Hang notification
    /**
     * Boxed so it can be null; writeValue and readValue carry null through a Parcel.
     */
    public Integer id;
    public String title;
    public String content;
    public boolean ring = true;
    public boolean vibrate = true;
    public boolean clearable = true;
    public int action = 1;
    /**
     * Stays -1 only until parse runs; parse stores 1 when the key is missing.
     */
    public int protocolVersion = -1;
    public boolean nonWifiConfirm = false;
    /**
     * -1 means no time was set, and applyTimezoneOffset passes -1 through unchanged.
     */
    public long startShowTime = -1;
    public long endShowTime = -1;
    public String activity;
    public Map<String, String> activityExtras = new HashMap<>();
    public String url;
    public Map<String, String> customData = new HashMap<String, String>();
    public String level;
    public boolean showOnLockScreen;
    public String iconUrl;
    public String imageUrl;
    /**
     * This intent is written to the Parcel, and so are the service and broadcast actions and their
     * flags.
     */
    public Intent startActivityIntent;
    /**
     * Holds the service action string. It is null when the JSON has no "service" object.
     */
    public String startServiceIntent;
    /**
     * Holds the broadcast action string. It is the empty string, not null, when the JSON has no
     * "broadcast" object.
     */
    public String startBroadcastIntent;
    public int messageType;
    public boolean isStartService = false;
    public boolean isStartBroadcast = false;

    /**
     * Subtracts the default zone's raw offset, which ignores daylight saving. With UTC+8
     * (28,800,000 ms), an input of 1,000,000,000 becomes 971,200,000. Only the exact value -1 is
     * spared; other negative values are shifted too.
     */
    private long applyTimezoneOffset(long targetTime) {
        // if time is never set, return the non-set time
        if (targetTime == -1) {
            return targetTime;
        }
        TimeZone timeZone = TimeZone.getDefault();
        long timeOffset = timeZone.getRawOffset();

        return targetTime - timeOffset;
    }

    public Message() {
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a non-activity context, and
     * CLEAR_TOP reuses an activity already in the task.
     */
    public static Intent createExplicitIntent(String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    public static Intent createLaunchIntent(Context context) {
        // getLaunchIntentForPackage returns null when the app has no launcher activity, so callers
        // must handle null.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null != intent) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * A null or empty package leaves the intent free to resolve to any app.
     */
    private void resolveIntentPackage(Intent intent, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
    }

    /**
     * categories must not be null, because the loop iterates over it directly.
     */
    Intent createImplicitIntent(String packageName, String action, List<String> categories) {
        Intent intent = new Intent();
        intent.setAction(action);
        for (String category : categories) {
            intent.addCategory(category);
        }
        resolveIntentPackage(intent, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Parses JSONObject into a message.
     *
     * @param context App context
     * @param json    JSONObject to parse
     */
    protected void parse(Context context, JSONObject json) {
        // The opt getters never throw on missing keys, so every field gets its listed default when
        // the key is absent.
        id = json.optInt("id", -1);
        title = json.optString("title", "");
        content = json.optString("content", "");
        ring = json.optBoolean("ring", true);
        vibrate = json.optBoolean("vibrate", true);
        clearable = json.optBoolean("clearable", true);
        action = json.optInt("action", 1);
        protocolVersion = json.optInt("protocolVersion", 1);
        nonWifiConfirm = json.optBoolean("nonWifiConfirm", false);
        startShowTime = applyTimezoneOffset(json.optLong("startShowTime", -1));
        endShowTime = applyTimezoneOffset(json.optLong("endShowTime", -1));
        url = json.optString("url", "");

        // parse custom data
        parseIntoMap(customData, json, "customData");
        // parse visual data
        level = json.optString("level", "app");
        showOnLockScreen = json.optBoolean("showOnLockScreen", true);
        iconUrl = json.optString("iconUrl", "");
        // The JSON key is "imgUrl", which differs from the field name.
        imageUrl = json.optString("imgUrl", "");
        // Must run before the activity intent is resolved, since resolveStartActivityIntent copies
        // activityExtras into that intent.
        parseIntoMap(activityExtras, json, "activityExtras");
        activity = json.optString("activity", "");
        // Null when "activity" is empty and the app has no launch intent; the extras are then
        // skipped.
        startActivityIntent = resolveStartActivityIntent(context, json);
        // Each of these two resolvers also sets its isStart flag as a side effect.
        startServiceIntent = resolveStartServiceIntent(context, json);
        startBroadcastIntent = resolveStartBroadcastIntent(context, json);
        
        // type of style
        messageType = json.optInt("messageType", MESSAGETYPE_NORMAL);
    }

    /**
     * Accepts either a nested object or a string holding JSON. For example, {"a":1} stores a→"1";
     * for "{\"a\":\"x\"}" getJSONObject throws and the fallback parses the string. An unparsable
     * string only prints a stack trace. The target is never cleared, so repeated parses merge
     * keys, with later values overwriting earlier ones.
     */
    void parseIntoMap(Map<String, String> target, JSONObject source, String key) {
        if (source.has(key)) {
            try {
                JSONObject data = source.getJSONObject(key);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String mapKey = keys.next();
                    target.put(mapKey, data.optString(mapKey, ""));
                }
            } catch (JSONException e) {
                try {
                    String customData = source.getString(key);
                    JSONObject data = new JSONObject(customData);
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String mapKey = keys.next();
                        target.put(mapKey, data.optString(mapKey, ""));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * With no "activity" key the app's launch intent is used. Otherwise the component is the given
     * class inside the app's own package. Extras are added as string extras, and none are added
     * when the intent is null.
     */
    protected Intent resolveStartActivityIntent(Context context, JSONObject source) {
        String activity = source.optString("activity", "");
        Intent intent;
        if (TextUtils.isEmpty(activity)) {
            intent = createLaunchIntent(context);
        } else {
            intent = createExplicitIntent(context.getPackageName(), activity);
        }
        if (intent != null) {
            for (Map.Entry<String, String> entry : activityExtras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }
    
    /**
     * The flag is set whenever a "broadcast" object exists, even if it has no action, and it is
     * never reset to false.
     */
    protected String resolveStartBroadcastIntent(Context context, JSONObject source) {
        String broadcastAction = "";
        JSONObject broadcastSource = source.optJSONObject("broadcast");
        if (broadcastSource != null) {
            isStartBroadcast = true;
            broadcastAction = broadcastSource.optString("action", "");
        }
        return broadcastAction;
    }

    /**
     * Returns null when there is no "service" object, and the empty string when the object has no
     * action.
     */
    protected String resolveStartServiceIntent(Context context, JSONObject source) {
        String serviceAction = null;
        JSONObject serviceSource = source.optJSONObject("service");
        if (serviceSource != null) {
            isStartService = true;
            serviceAction = serviceSource.optString("action", "");
        }
        return serviceAction;
    }

    @Override
    public String toString() {
        // Leaves out the isStartService and isStartBroadcast flags.
        return "Message{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", clearable=" + clearable +
                ", action=" + action +
                ", protocolVersion=" + protocolVersion +
                ", nonWifiConfirm=" + nonWifiConfirm +
                ", startShowTime=" + startShowTime +
                ", endShowTime=" + endShowTime +
                ", activity='" + activity + '\'' +
                ", activityExtras=" + activityExtras +
                ", url='" + url + '\'' +
                ", customData=" + customData +
                ", level='" + level + '\'' +
                ", showOnLockScreen=" + showOnLockScreen +
                ", iconUrl='" + iconUrl + '\'' +
                ", messageType='" + messageType + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", startServiceIntent='" + startServiceIntent + '\'' +
                ", startBroadcastIntent='" + startBroadcastIntent + '\'' +
                ", startActivityIntent=" + startActivityIntent +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each map is written as its size followed by key/value pairs. The Parcel constructor must
     * read the same sequence, so any field added here must be added there in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte(ring ? (byte) 1 : (byte) 0);
        dest.writeByte(vibrate ? (byte) 1 : (byte) 0);
        dest.writeByte(clearable ? (byte) 1 : (byte) 0);
        dest.writeInt(action);
        dest.writeInt(protocolVersion);
        dest.writeByte(nonWifiConfirm ? (byte) 1 : (byte) 0);
        dest.writeLong(startShowTime);
        dest.writeLong(endShowTime);

        dest.writeString(activity);
        dest.writeInt(activityExtras.size());
        for (Map.Entry<String, String> entry : activityExtras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeString(url);
        dest.writeInt(customData.size());
        for (Map.Entry<String, String> entry : customData.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeString(level);
        dest.writeByte(showOnLockScreen ? (byte) 1 : (byte) 0);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);

        // writeParcelable writes a null marker when there is no intent, so a null intent survives
        // the round trip.
        dest.writeParcelable(startActivityIntent, flags);
        dest.writeInt(messageType);
        dest.writeString(startServiceIntent);
        dest.writeString(startBroadcastIntent);
        dest.writeByte(isStartService ? (byte) 1 : (byte) 0);
        dest.writeByte(isStartBroadcast ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step for step; reading out of order would misassign every later field.
     */
    protected Message(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        ring = in.readByte() != 0;
        vibrate = in.readByte() != 0;
        clearable = in.readByte() != 0;
        action = in.readInt();
        protocolVersion = in.readInt();
        nonWifiConfirm = in.readByte() != 0;
        startShowTime = in.readLong();
        endShowTime = in.readLong();
        activity = in.readString();

        int activityExtraSize = in.readInt();
        // The map is sized to the count read from the parcel before its entries are filled.
        activityExtras = new HashMap<String, String>(activityExtraSize);
        for (int i = 0; i < activityExtraSize; i++) {
            String key = in.readString();
            String value = in.readString();
            activityExtras.put(key, value);
        }

        url = in.readString();
        int customDataSize = in.readInt();
        customData = new HashMap<String, String>(customDataSize);
        for (int i = 0; i < customDataSize; i++) {
            String key = in.readString();
            String value = in.readString();
            customData.put(key, value);
        }

        level = in.readString();
        showOnLockScreen = in.readByte() != 0;
        iconUrl = in.readString();
        imageUrl = in.readString();

        startActivityIntent = in.readParcelable(Intent.class.getClassLoader());
        messageType = in.readInt();
        startServiceIntent = in.readString();
        startBroadcastIntent = in.readString();
        isStartService = in.readByte() != 0;
        isStartBroadcast = in.readByte() != 0;
    }

    /**
     * Parcelable needs a static CREATOR field; this one is a MessageCreator instance.
     */
    public static final Parcelable.Creator<Message> CREATOR = new MessageCreator();

}
