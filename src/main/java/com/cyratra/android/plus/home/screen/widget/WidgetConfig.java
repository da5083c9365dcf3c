/*
 * Holds the home widget's remote settings: whether the feature is on, the refresh interval, the
 * label and the content config that maps categories to placements. Gson fills the fields from JSON
 * by their @SerializedName keys, and the field initializers act as defaults for absent keys. The
 * class and its nested types are also Parcelable; each writeToParcel writes its fields in one
 * fixed order and the matching Parcel constructor must read them back in exactly that order.
 * WidgetContentConfig is written inside WidgetConfig, and each CategoryToPlacementItem inside
 * WidgetContentConfig.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WidgetConfig extends BaseConfig implements Parcelable {

    /**
     * Parcelable requires this static CREATOR; it rebuilds an instance through the protected
     * Parcel constructor.
     */
    public static final Creator<WidgetConfig> CREATOR = new Creator<WidgetConfig>() {
        @Override
        public WidgetConfig createFromParcel(Parcel in) {
            return new WidgetConfig(in);
        }

        @Override
        public WidgetConfig[] newArray(int size) {
            return new WidgetConfig[size];
        }
    };

    private static final String IS_APP_WIDGET_FEATURE_ENABLED = "isAppWidgetFeatureEnabled";
    private static final String WIDGET_REFRESH_INTERVAL_MS = "widgetRefreshIntervalMs";
    public static final String WIDGET_CONTENT_CONFIG = "widgetContentConfig";
    private static final String WIDGET_LABEL = "widgetLabel";

    /**
     * Because a public no-argument constructor exists, Gson keeps these initial values for keys
     * missing from the JSON, so the feature stays off unless the config turns it on.
     */
    @SerializedName(IS_APP_WIDGET_FEATURE_ENABLED)
    private boolean isAppWidgetFeatureEnabled = false;
    /**
     * The default is one hour, 3,600,000 ms.
     */
    @SerializedName(WIDGET_REFRESH_INTERVAL_MS)
    private long widgetRefreshIntervalMs = DateUtils.HOUR_IN_MILLIS;
    @SerializedName(WIDGET_LABEL)
    private String widgetLabel = "";
    @SerializedName(WIDGET_CONTENT_CONFIG)
    private WidgetContentConfig widgetContentConfig = new WidgetContentConfig();

    /**
     * Returns a new list on each call, holding the three JSON keys treated as mandatory;
     * widgetLabel is not among them and may be omitted.
     */
    public static ArrayList<String> getRequiredFields() {
        ArrayList<String> requiredJsonFields = new ArrayList<>();
        requiredJsonFields.addAll(Arrays.asList(IS_APP_WIDGET_FEATURE_ENABLED, WIDGET_REFRESH_INTERVAL_MS, WIDGET_CONTENT_CONFIG));
        return requiredJsonFields;
    }

    public WidgetConfig() {

    }

    public WidgetContentConfig getWidgetContentConfig() {
        return widgetContentConfig;
    }

    public String getWidgetLabel() {
        return widgetLabel;
    }

    public long getWidgetRefreshIntervalMs() {
        return widgetRefreshIntervalMs;
    }

    public boolean isAppWidgetFeatureEnabled() {
        return isAppWidgetFeatureEnabled;
    }

    /**
     * Writes in the order flag, interval, label, content config; the Parcel constructor reads the
     * same order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 for true and 0 for false; reading treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isAppWidgetFeatureEnabled ? 1 : 0));
        dest.writeLong(widgetRefreshIntervalMs);
        dest.writeString(widgetLabel);
        dest.writeParcelable(widgetContentConfig, flags);
    }

    /**
     * Reads values back in writeToParcel's order; a string or parcelable written as null comes
     * back as null rather than the field default.
     */
    protected WidgetConfig(Parcel in) {
        isAppWidgetFeatureEnabled = in.readByte() != 0;
        widgetRefreshIntervalMs = in.readLong();
        widgetLabel = in.readString();
        widgetContentConfig = in.readParcelable(WidgetContentConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps category keys to placement items and carries string extra properties; only the
     * placement map is listed as required JSON.
     */
    public static class WidgetContentConfig implements Parcelable {
        public static final String CATEGORIZED_PLACEMENTS = "categoryToPlacement";
        private static final String EXTRA_PROPERTIES = "extraProperties";

        public static final Creator<WidgetContentConfig> CREATOR = new Creator<WidgetContentConfig>() {
            @Override
            public WidgetContentConfig createFromParcel(Parcel in) {
                return new WidgetContentConfig(in);
            }

            @Override
            public WidgetContentConfig[] newArray(int size) {
                return new WidgetContentConfig[size];
            }
        };

        @SerializedName(CATEGORIZED_PLACEMENTS)
        private HashMap<String, CategoryToPlacementItem> categorizedPlacements = new HashMap<>();

        @SerializedName(EXTRA_PROPERTIES)
        private HashMap<String, String> extraProperties = new HashMap<>();

        public static ArrayList<String> getRequiredFields() {
            ArrayList<String> requiredJsonFields = new ArrayList<>();
            requiredJsonFields.addAll(Arrays.asList(CATEGORIZED_PLACEMENTS));
            return requiredJsonFields;
        }

        public WidgetContentConfig() {

        }

        public HashMap<String, CategoryToPlacementItem> getCategorizedPlacements() {
            return categorizedPlacements;
        }

        public HashMap<String, String> getExtraProperties() {
            return extraProperties;
        }

        /**
         * Each map is written as its size followed by that many key/value pairs, in the map's
         * iteration order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(categorizedPlacements.size());
            for (Map.Entry<String, CategoryToPlacementItem> entry : categorizedPlacements.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
            dest.writeInt(extraProperties.size());
            for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        /**
         * Reads each map's size first and presizes the new HashMap to it before reading that many
         * pairs.
         */
        protected WidgetContentConfig(Parcel in) {
            int categorizedPlacementHashMapSize = in.readInt();
            categorizedPlacements = new HashMap<>(categorizedPlacementHashMapSize);
            for (int j = 0; j < categorizedPlacementHashMapSize; j++) {
                // Java evaluates arguments left to right, so the key string is read before the
                // item, matching the write order.
                categorizedPlacements.put(in.readString(), in.readParcelable(CategoryToPlacementItem.class.getClassLoader()));
            }
            int stringToStringHashMapSize = in.readInt();
            extraProperties = new HashMap<>(stringToStringHashMapSize);
            for (int j = 0; j < stringToStringHashMapSize; j++) {
                String key = in.readString();
                String value = in.readString();
                // Pairs with a null or empty key or value are dropped, so a round trip can shrink
                // the map; for example {"a": ""} comes back empty. Both strings are still read, so
                // the stream stays aligned for the next pair.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    extraProperties.put(key, value);
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Names one placement and how many items to request for it; the fields are package-private
         * and read directly by WidgetManager.
         */
        public static class CategoryToPlacementItem implements Parcelable {
            private static final String PLACEMENT_NAME = "placementName";
            private static final String ITEMS_BATCH_SIZE = "itemsBatchSize";
            /**
             * Used as the batch size when the JSON has no itemsBatchSize key.
             */
            public static final int DEFAULT_ITEMS_BATCH_SIZE = 5;
            public static final Creator<CategoryToPlacementItem> CREATOR = new Creator<CategoryToPlacementItem>() {
                @Override
                public CategoryToPlacementItem createFromParcel(Parcel in) {
                    return new CategoryToPlacementItem(in);
                }

                @Override
                public CategoryToPlacementItem[] newArray(int size) {
                    return new CategoryToPlacementItem[size];
                }
            };

            @SerializedName(PLACEMENT_NAME)
            String placementName = "";

            @SerializedName(ITEMS_BATCH_SIZE)
            int itemsBatchSize = DEFAULT_ITEMS_BATCH_SIZE;

            public CategoryToPlacementItem() {
            }

            public int getItemsBatchSize() {
                return itemsBatchSize;
            }

            public String getPlacementName() {
                return placementName;
            }

            /**
             * Name first, then batch size, mirroring the Parcel constructor below.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(placementName);
                dest.writeInt(itemsBatchSize);
            }

            protected CategoryToPlacementItem(Parcel in) {
                placementName = in.readString();
                itemsBatchSize = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}
