package com.cyratra.android.plus.notifications.scheduled.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The "notificationsContent" section of the scheduled notifications config: which placement
 * serves each category, how many items one fetch asks for, and extra properties handed to the
 * recommendations API at init. Filled by Gson, passed between components as a Parcelable.
 */
public class NotificationContentConfig implements Parcelable {
    private static final String CATEGORY_TO_PLACEMENT = "categoryToPlacement";
    private static final String ITEMS_BATCH_SIZE = "itemsBatchSize";
    private static final String EXTRA_PROPERTIES = "extraProperties";
    private static final int DEFAULT_ITEMS_BATCH_SIZE = 5;

    public static final Creator<NotificationContentConfig> CREATOR = new Creator<NotificationContentConfig>() {
        @Override
        public NotificationContentConfig createFromParcel(Parcel in) {
            return new NotificationContentConfig(in);
        }

        @Override
        public NotificationContentConfig[] newArray(int size) {
            return new NotificationContentConfig[size];
        }
    };

    @SerializedName(CATEGORY_TO_PLACEMENT)
    private HashMap<String, String> categoryToPlacement = new HashMap<>();

    @SerializedName(ITEMS_BATCH_SIZE)
    private int itemsBatchSize = DEFAULT_ITEMS_BATCH_SIZE;

    @SerializedName(EXTRA_PROPERTIES)
    private HashMap<String, String> extraProperties = new HashMap<>();

    public NotificationContentConfig() {
    }

    /**
     * The section must be present; "categoryToPlacement" may be absent (see the validator).
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>();
    }

    public Map<String, String> getCategoryToPlacement() {
        return categoryToPlacement;
    }

    public int getItemsBatchSize() {
        return itemsBatchSize;
    }

    public Map<String, String> getTaboolaApiExtraProperties() {
        return extraProperties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMap(dest, categoryToPlacement);
        dest.writeInt(itemsBatchSize);
        writeMap(dest, extraProperties);
    }

    protected NotificationContentConfig(Parcel in) {
        categoryToPlacement = readMap(in);
        itemsBatchSize = in.readInt();
        extraProperties = readMap(in);
    }

    private static void writeMap(Parcel dest, Map<String, String> map) {
        dest.writeInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    private static HashMap<String, String> readMap(Parcel in) {
        int size = in.readInt();
        HashMap<String, String> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
        return map;
    }
}
