/*
 * Holds the push notification settings that Gson parses from the configuration API, and carries
 * them between components as a Parcelable. The key constants serve twice, as @SerializedName names
 * and as the required field lists the validator checks, so parsing and validation use the same
 * names. PushNotificationsLayout holds a LayoutSpecificConfigs, which holds the collapsed and
 * expanded breaking settings, and each level parcels its child with writeParcelable. Flags absent
 * from the JSON stay false and the key map starts empty, because Gson builds the object through
 * the no-arg constructor, so the field initializers run first.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Config for push notifications retrieved from the configuration API
 */
public class PushNotificationsConfig extends BaseConfig implements Parcelable {

    private static final String PUSH_NOTIFICATIONS_FEATURE_ENABLED = "isPushNotificationsFeatureEnabled";
    private static final String MANUAL_RENDERING_ENABLED = "isManualRenderingEnabled";
    private static final String MANUAL_REPORTING_ENABLED = "isManualReportingEnabled";
    private static final String MANUAL_CLICK_HANDLING_ENABLED = "isManualClickHandlingEnabled";
    private static final String PUSH_NOTIFICATIONS_API_KEY = "pushNotificationsApiKey";
    /**
     * This key is package-visible, unlike the others, so the validator in this package can fetch
     * the layout object by this name.
     */
    static final String PUSH_NOTIFICATIONS_LAYOUT = "pushNotificationsLayout";


    @SerializedName(PUSH_NOTIFICATIONS_FEATURE_ENABLED)
    private boolean isPushNotificationsEnabled = false;

    @SerializedName(MANUAL_RENDERING_ENABLED)
    private boolean isManualRenderingEnabled = false;

    @SerializedName(MANUAL_REPORTING_ENABLED)
    private boolean isManualReportingEnabled = false;

    @SerializedName(MANUAL_CLICK_HANDLING_ENABLED)
    private boolean isManualClickHandlingEnabled = false;

    /**
     * Maps an application package name to its push API key. It starts as an empty map so that
     * readMap in the Parcel constructor can fill it in place.
     */
    @SerializedName(PUSH_NOTIFICATIONS_API_KEY)
    private Map<String, String> pushApiKey = new HashMap<>();

    @SerializedName(PUSH_NOTIFICATIONS_LAYOUT)
    private PushNotificationsLayout pushNotificationsLayout;

    /**
     * Builds a new list on each call, so a caller that changes it does not affect later
     * validations.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(PUSH_NOTIFICATIONS_FEATURE_ENABLED, PUSH_NOTIFICATIONS_API_KEY, PUSH_NOTIFICATIONS_LAYOUT));
    }

    @Nullable
    String getApiKey(Context context)
    {
        // Looks the key up by the running app's package name. For example, with one entry keyed by
        // package P, a context whose package is P gets that key, while any other package gets
        // null, and an empty map also gives null.
        return pushApiKey.isEmpty() ? null : pushApiKey.get(context.getPackageName());
    }

    Map<String, String> getPushApiKey() {
        return this.pushApiKey;
    }

    @NonNull
    PushNotificationsLayout getPushNotificationsLayout() {
        return this.pushNotificationsLayout;
    }

    boolean isManualClickHandlingEnabled() {
        return this.isManualClickHandlingEnabled;
    }

    boolean isManualRenderingEnabled() {
        return this.isManualRenderingEnabled;
    }

    boolean isManualReportingEnabled() {
        return this.isManualReportingEnabled;
    }

    boolean isPushNotificationsFeatureEnabled() {
        return this.isPushNotificationsEnabled;
    }

    public PushNotificationsConfig() {}

    /**
     * Each boolean is written as one byte, 1 for true and 0 for false. These writes must stay in
     * the same order as the reads in the Parcel constructor, because a parcel carries no field
     * names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isPushNotificationsEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManualRenderingEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManualReportingEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManualClickHandlingEnabled ? (byte) 1 : (byte) 0);
        dest.writeMap(this.pushApiKey);
        dest.writeParcelable(this.pushNotificationsLayout, flags);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; any nonzero byte counts as
     * true.
     */
    protected PushNotificationsConfig(Parcel in) {
        this.isPushNotificationsEnabled = in.readByte() != 0;
        this.isManualRenderingEnabled = in.readByte() != 0;
        this.isManualReportingEnabled = in.readByte() != 0;
        this.isManualClickHandlingEnabled = in.readByte() != 0;
        // Fills the HashMap created by the field initializer, which has already run before this
        // constructor body.
        in.readMap(this.pushApiKey, String.class.getClassLoader());
        this.pushNotificationsLayout = in.readParcelable(PushNotificationsLayout.class.getClassLoader());
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field so the platform can rebuild single instances and arrays of
     * this type.
     */
    public static final Parcelable.Creator<PushNotificationsConfig> CREATOR = new Parcelable.Creator<PushNotificationsConfig>() {
        @Override
        public PushNotificationsConfig createFromParcel(Parcel source) {
            return new PushNotificationsConfig(source);
        }

        @Override
        public PushNotificationsConfig[] newArray(int size) {
            return new PushNotificationsConfig[size];
        }
    };

    /**
     * Groups the breaking notification settings for each layout under the layoutSpecificProperties
     * key.
     */
    static class LayoutSpecificConfigs implements Parcelable {

        static final String LAYOUT_COLLAPSED_BREAKING = "layout_collapsed_breaking";
        static final String LAYOUT_EXPANDED_BREAKING = "layout_expanded_breaking";

        @SerializedName(LAYOUT_COLLAPSED_BREAKING)
        private CollapsedBreaking collapsedBreaking;
        @SerializedName(LAYOUT_EXPANDED_BREAKING)
        private ExpandedBreaking expandedBreaking;

        /**
         * Both layouts are listed as required, so validation rejects a config that lacks either
         * one.
         */
        public static ArrayList<String> getRequiredFields() {
            return new ArrayList<>(Arrays.asList(LAYOUT_COLLAPSED_BREAKING, LAYOUT_EXPANDED_BREAKING));
        }

        /**
         * Starts with empty child objects, so a layout key missing from the JSON leaves an empty
         * object instead of null.
         */
        public LayoutSpecificConfigs()
        {
            this.collapsedBreaking = new CollapsedBreaking();
            this.expandedBreaking = new ExpandedBreaking();
        }

        /**
         * The collapsed and expanded layouts use the same JSON key, breakingLabelStringId, each
         * inside its own layout object.
         */
        static class CollapsedBreaking implements Parcelable {

            static final String BREAKING_LABEL_STRING_ID = "breakingLabelStringId";
            @SerializedName(BREAKING_LABEL_STRING_ID)
            private String breakingLabelStringId;

            public CollapsedBreaking() {}

            public String getBreakingLabelStringId() {
                return this.breakingLabelStringId;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This is the only field, so the parcel holds one string, which may be null.
                dest.writeString(this.breakingLabelStringId);
            }

            protected CollapsedBreaking(Parcel in) {
                this.breakingLabelStringId = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Parcelable.Creator<CollapsedBreaking> CREATOR = new Parcelable.Creator<CollapsedBreaking>() {
                @Override
                public CollapsedBreaking createFromParcel(Parcel source) {
                    return new CollapsedBreaking(source);
                }

                @Override
                public CollapsedBreaking[] newArray(int size) {
                    return new CollapsedBreaking[size];
                }
            };
        }

        static class ExpandedBreaking implements Parcelable {

            static final String BREAKING_LABEL_STRING_ID = "breakingLabelStringId";
            @SerializedName(BREAKING_LABEL_STRING_ID)
            private String breakingLabelStringId;

            public ExpandedBreaking() {}

            public String getBreakingLabelStringId() {
                return this.breakingLabelStringId;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.breakingLabelStringId);
            }

            protected ExpandedBreaking(Parcel in) {
                this.breakingLabelStringId = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Parcelable.Creator<ExpandedBreaking> CREATOR = new Parcelable.Creator<ExpandedBreaking>() {
                @Override
                public ExpandedBreaking createFromParcel(Parcel source) {
                    return new ExpandedBreaking(source);
                }

                @Override
                public ExpandedBreaking[] newArray(int size) {
                    return new ExpandedBreaking[size];
                }
            };
        }

        public CollapsedBreaking getCollapsedBreaking() {
            return collapsedBreaking;
        }

        public ExpandedBreaking getExpandedBreaking() {
            return expandedBreaking;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each child is written with its class name, which is why the reading constructor below
         * passes each child's class loader.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.collapsedBreaking, flags);
            dest.writeParcelable(this.expandedBreaking, flags);
        }

        protected LayoutSpecificConfigs(Parcel in) {
            this.collapsedBreaking = in.readParcelable(CollapsedBreaking.class.getClassLoader());
            this.expandedBreaking = in.readParcelable(ExpandedBreaking.class.getClassLoader());
        }

        public static final Parcelable.Creator<LayoutSpecificConfigs> CREATOR = new Parcelable.Creator<LayoutSpecificConfigs>() {
            @Override
            public LayoutSpecificConfigs createFromParcel(Parcel source) {
                return new LayoutSpecificConfigs(source);
            }

            @Override
            public LayoutSpecificConfigs[] newArray(int size) {
                return new LayoutSpecificConfigs[size];
            }
        };
    }

    /**
     * The layout section of the config: an application name label plus the layout specific
     * settings.
     */
    static class PushNotificationsLayout implements Parcelable {

        static final String LAYOUT_SPECIFIC_PROPERTIES = "layoutSpecificProperties";
        private static final String APPLICATION_NAME_LABEL = "applicationNameLabel";

        /**
         * Only the layout specific properties are required; the application name label may be
         * absent.
         */
        public static ArrayList<String> getRequiredFields() { return new ArrayList<>(Collections.singletonList(LAYOUT_SPECIFIC_PROPERTIES)); }

        @SerializedName(APPLICATION_NAME_LABEL)
        private String applicationNameLabel;

        @SerializedName(LAYOUT_SPECIFIC_PROPERTIES)
        private LayoutSpecificConfigs specificConfigs;

        /**
         * Like LayoutSpecificConfigs, the nested settings start as an empty object rather than
         * null.
         */
        public PushNotificationsLayout() { this.specificConfigs = new LayoutSpecificConfigs(); }

        public String getApplicationNameLabel() {
            return applicationNameLabel;
        }

        LayoutSpecificConfigs getSpecificConfigs() {
            return specificConfigs;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The label is written first and the nested settings second, and the Parcel
            // constructor reads them in that order.
            dest.writeString(this.applicationNameLabel);
            dest.writeParcelable(this.specificConfigs, flags);
        }

        protected PushNotificationsLayout(Parcel in) {
            this.applicationNameLabel = in.readString();
            this.specificConfigs = in.readParcelable(LayoutSpecificConfigs.class.getClassLoader());
        }

        public static final Parcelable.Creator<PushNotificationsLayout> CREATOR = new Parcelable.Creator<PushNotificationsLayout>() {
            @Override
            public PushNotificationsLayout createFromParcel(Parcel source) {
                return new PushNotificationsLayout(source);
            }

            @Override
            public PushNotificationsLayout[] newArray(int size) {
                return new PushNotificationsLayout[size];
            }
        };
    }
}
