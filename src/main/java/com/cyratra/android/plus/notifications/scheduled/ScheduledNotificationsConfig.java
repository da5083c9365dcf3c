/*
 * Holds the scheduled-notification settings as a tree of value classes that Gson fills from JSON
 * and that Android can pass between components as Parcelables. Each field starts with a default
 * from its initializer, and JSON keys come from @SerializedName constants, which the static
 * getRequiredFields methods also return as lists. Every class writes its fields to a Parcel in a
 * fixed order and reads them back in that same order, so the two methods must change together.
 * When SmartNotificationFrequencyAdapter is used for SmartNotificationFrequency, it fills each
 * engagement group's missing keys from the group named "Default" before Gson binds the groups.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.notifications.scheduled.content.NotificationContentConfig;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreItemConfig;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreNotificationsLayoutConfig;
import com.cyratra.android.plus.notifications.scheduled.time_window.AllowedTimeWindows;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Root of the config tree. The scalar flags and intervals sit here; the nested objects for
 * content, frequency, layout and read-more items are Parcelables that are written and read as
 * whole values.
 */
public class ScheduledNotificationsConfig extends BaseConfig implements Parcelable {
    /**
     * Android finds this public static field by reflection when it rebuilds an instance from a
     * Parcel. It hands the Parcel to the private constructor, which must read fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<ScheduledNotificationsConfig> CREATOR = new Creator<ScheduledNotificationsConfig>() {
        @Override
        public ScheduledNotificationsConfig createFromParcel(Parcel in) {
            return new ScheduledNotificationsConfig(in);
        }

        @Override
        public ScheduledNotificationsConfig[] newArray(int size) {
            return new ScheduledNotificationsConfig[size];
        }
    };
    private static final String IS_SCHEDULED_NOTIFICATIONS_FEATURE_ENABLED = "isScheduledNotificationsFeatureEnabled";
    private static final String JOB_TRIGGER_INTERVAL_MS = "jobTriggerIntervalMs";
    private static final String RPL_SCHEDULED_NOTIFICATION_IMAGE_WITH_LOGO = "rplScheduledNotificationImageWithLogo";
    private static final String SHOW_SCHEDULED_NOTIFICATION_AFTER_TIME = "showScheduledNotificationAfterTime";
    /**
     * These four keys are package-private rather than private, so other classes in this package
     * can refer to the same key names.
     */
    static final String NOTIFICATIONS_CONTENT = "notificationsContent";
    static final String SMART_NOTIFICATION_FREQUENCY = "smartNotificationFrequency";
    static final String SCHEDULED_NOTIFICATIONS_LAYOUT = "scheduledNotificationsLayout";
    static final String READ_MORE_ITEM = "readMoreItem";
    /**
     * Gson builds objects through the no-arg constructor, so this initializer value stays in place
     * whenever the JSON has no such key.
     */
    @SerializedName(IS_SCHEDULED_NOTIFICATIONS_FEATURE_ENABLED)
    private boolean isScheduledNotificationsFeatureEnabled = true;
    /**
     * The L suffix makes the multiplication long arithmetic, giving 900,000 ms as a long.
     */
    @SerializedName(JOB_TRIGGER_INTERVAL_MS)
    private long jobTriggerIntervalMs = 15 * 60 * 1000L; // 15 minutes in millisecond
    /**
     * Stays 0 when the key is absent; nothing in this class checks or limits the value.
     */
    @SerializedName(SHOW_SCHEDULED_NOTIFICATION_AFTER_TIME)
    private long showScheduledNotificationAfterTime = 0;
    @SerializedName(RPL_SCHEDULED_NOTIFICATION_IMAGE_WITH_LOGO)
    private boolean rplScheduledNotificationImageWithLogo = false;
    /**
     * The JSON key is "notificationsContent" (plural), while the Java field is
     * notificationContent; Gson goes by the annotation, so the field name can change without
     * touching the JSON.
     */
    @SerializedName(NOTIFICATIONS_CONTENT)
    private NotificationContentConfig notificationContent = new NotificationContentConfig();

    @SerializedName(SMART_NOTIFICATION_FREQUENCY)
    private SmartNotificationFrequency smartNotificationFrequency = new SmartNotificationFrequency();

    @SerializedName(SCHEDULED_NOTIFICATIONS_LAYOUT)
    private ScheduledNotificationsLayout scheduledNotificationsLayout = new ScheduledNotificationsLayout();

    @SerializedName(READ_MORE_ITEM)
    private ReadMoreItemConfig readMoreItem = new ReadMoreItemConfig();

    /**
     * Used by Gson and by callers; all field defaults come from the initializers above.
     */
    public ScheduledNotificationsConfig() {
    }

    /**
     * Reads exactly what writeToParcel writes, in the same order: two flag bytes, two longs, then
     * four nested Parcelables. Booleans travel as a byte where any nonzero value reads back as
     * true. Reordering one side without the other would shift every later read onto the wrong
     * bytes.
     */
    private ScheduledNotificationsConfig(Parcel in) {
        isScheduledNotificationsFeatureEnabled = in.readByte() != 0;
        rplScheduledNotificationImageWithLogo = in.readByte() != 0;
        jobTriggerIntervalMs = in.readLong();
        showScheduledNotificationAfterTime = in.readLong();

        // Each class loader is passed so the framework can load the nested class by the name
        // writeParcelable stored; a null written on the other side comes back as null here, not as
        // a default instance.
        notificationContent = in.readParcelable(NotificationContentConfig.class.getClassLoader());
        smartNotificationFrequency = in.readParcelable(SmartNotificationFrequency.class.getClassLoader());
        scheduledNotificationsLayout = in.readParcelable(ScheduledNotificationsLayout.class.getClassLoader());
        readMoreItem = in.readParcelable(ReadMoreItemConfig.class.getClassLoader());
    }

    /**
     * Returns a new mutable list on each call, holding "notificationsContent" and
     * "smartNotificationFrequency", so a caller can change its copy without affecting later calls.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(NOTIFICATIONS_CONTENT, SMART_NOTIFICATION_FREQUENCY));
    }

    public long getJobTriggerIntervalMs() {
        return jobTriggerIntervalMs;
    }

    public NotificationContentConfig getNotificationContent() {
        return notificationContent;
    }

    public ReadMoreItemConfig getReadMoreItem() {
        return readMoreItem;
    }

    public ScheduledNotificationsLayout getScheduledNotificationsLayout() {
        return scheduledNotificationsLayout;
    }

    public long getShowScheduledNotificationAfterTime() {
        return showScheduledNotificationAfterTime;
    }

    public SmartNotificationFrequency getSmartNotificationFrequency() {
        return smartNotificationFrequency;
    }

    public boolean isRplScheduledNotificationImageWithLogo() {
        return rplScheduledNotificationImageWithLogo;
    }

    public boolean isScheduledNotificationsFeatureEnabled() {
        return isScheduledNotificationsFeatureEnabled;
    }

    /**
     * Zero means the parceled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract for the Parcel constructor above; keep the two lists in
     * step when adding a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isScheduledNotificationsFeatureEnabled ? 1 : 0));
        dest.writeByte((byte) (rplScheduledNotificationImageWithLogo ? 1 : 0));
        dest.writeLong(jobTriggerIntervalMs);
        dest.writeLong(showScheduledNotificationAfterTime);

        dest.writeParcelable(notificationContent, flags);
        dest.writeParcelable(smartNotificationFrequency, flags);
        dest.writeParcelable(scheduledNotificationsLayout, flags);
        dest.writeParcelable(readMoreItem, flags);
    }

    /**
     * Layout settings. It names which content layout is preferred and holds per-layout settings
     * for single-item, multiple-item and read-more notifications.
     */
    public static class ScheduledNotificationsLayout implements Parcelable {
        private static final String PREFERRED_CONTENT_NOTIFICATION_LAYOUT = "preferredContentNotificationLayout";
        private static final String APPLICATION_NAME_LABEL = "applicationNameLabel";
        static final String READ_MORE_NOTIFICATIONS_LAYOUT = "readMoreNotificationsLayout";
        static final String CONTENT_NOTIFICATION_LAYOUT = "contentNotificationLayout";
        public static final Creator<ScheduledNotificationsLayout> CREATOR = new Creator<ScheduledNotificationsLayout>() {
            @Override
            public ScheduledNotificationsLayout createFromParcel(Parcel in) {
                return new ScheduledNotificationsLayout(in);
            }

            @Override
            public ScheduledNotificationsLayout[] newArray(int size) {
                return new ScheduledNotificationsLayout[size];
            }
        };

        @SerializedName(READ_MORE_NOTIFICATIONS_LAYOUT)
        private ReadMoreNotificationsLayoutConfig readMoreNotificationsLayoutConfig = new ReadMoreNotificationsLayoutConfig();

        /**
         * Empty string rather than null when the key is absent, so readers of
         * getApplicationNameLabel get a non-null value unless the JSON sets it to null.
         */
        @SerializedName(APPLICATION_NAME_LABEL)
        private String applicationNameLabel = "";

        /**
         * The default text equals ContentNotificationLayout.SINGLE_ITEM_NOTIFICATIONS_LAYOUT, the
         * JSON key of the single-item branch, so the preferred layout name and that key share the
         * same spelling.
         */
        @SerializedName(PREFERRED_CONTENT_NOTIFICATION_LAYOUT)
        private String preferredContentNotificationLayout = "singleItemNotificationsLayout";

        @SerializedName(CONTENT_NOTIFICATION_LAYOUT)
        private ContentNotificationLayout contentNotificationLayout = new ContentNotificationLayout();

        /**
         * Order: read-more layout Parcelable, two strings, content layout Parcelable, matching
         * writeToParcel below.
         */
        ScheduledNotificationsLayout(Parcel in) {
            readMoreNotificationsLayoutConfig = in.readParcelable(ReadMoreNotificationsLayoutConfig.class.getClassLoader());
            applicationNameLabel = in.readString();
            preferredContentNotificationLayout = in.readString();
            contentNotificationLayout = in.readParcelable(ContentNotificationLayout.class.getClassLoader());
        }

        /**
         * Package-private, but Gson can still call it through reflection, which keeps the field
         * initializers in effect during JSON parsing.
         */
        ScheduledNotificationsLayout() {

        }

        public String getApplicationNameLabel() {
            return applicationNameLabel;
        }

        public ContentNotificationLayout getContentNotificationLayout() {
            return contentNotificationLayout;
        }

        public String getPreferredContentNotificationLayout() {
            return preferredContentNotificationLayout;
        }

        public ReadMoreNotificationsLayoutConfig getReadMoreNotificationsLayoutConfig() {
            return readMoreNotificationsLayoutConfig;
        }

        /**
         * Returns the same static CREATOR instance as the public field.
         */
        public static Creator<ScheduledNotificationsLayout> getCREATOR() {
            return CREATOR;
        }

        /**
         * Only the preferred content layout key is listed; the other three keys of this class are
         * not.
         */
        public static ArrayList<String> getRequiredFields() {
            return new ArrayList<>(Collections.singletonList(PREFERRED_CONTENT_NOTIFICATION_LAYOUT));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Strings go through writeString, which can also carry null, so a null label read from
         * JSON survives parceling as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(readMoreNotificationsLayoutConfig, flags);
            dest.writeString(applicationNameLabel);
            dest.writeString(preferredContentNotificationLayout);
            dest.writeParcelable(contentNotificationLayout, flags);
        }

        /**
         * Collapsed and expanded layout names for notifications showing several items, plus a
         * per-layout properties object.
         */
        public static class MultipleItemNotificationsLayout implements Parcelable {
            private static final String PREFERRED_COLLAPSED_MULTIPLE_ITEM_LAYOUT = "preferredCollapsedMultipleItemLayout";
            private static final String PREFERRED_EXPANDED_MULTIPLE_ITEM_LAYOUT = "preferredExpandedMultipleItemLayout";
            private static final String LAYOUT_SPECIFIC_PROPERTIES = "layoutSpecificProperties";

            public static final Parcelable.Creator<MultipleItemNotificationsLayout> CREATOR = new Parcelable.Creator<MultipleItemNotificationsLayout>() {
                @Override
                public MultipleItemNotificationsLayout createFromParcel(Parcel in) {
                    return new MultipleItemNotificationsLayout(in);
                }

                @Override
                public MultipleItemNotificationsLayout[] newArray(int size) {
                    return new MultipleItemNotificationsLayout[size];
                }
            };

            /**
             * Lists both preferred-layout keys; layoutSpecificProperties is not among them.
             */
            public static ArrayList<String> getRequiredFields() {
                return new ArrayList<>(Arrays.asList(PREFERRED_COLLAPSED_MULTIPLE_ITEM_LAYOUT, PREFERRED_EXPANDED_MULTIPLE_ITEM_LAYOUT));
            }

            @SerializedName(PREFERRED_COLLAPSED_MULTIPLE_ITEM_LAYOUT)
            private String preferredCollapsedMultipleItemLayout = "layout_collapsed_multiple_default";

            @SerializedName(PREFERRED_EXPANDED_MULTIPLE_ITEM_LAYOUT)
            private String preferredExpandedMultipleItemLayout = "layout_expanded_multiple_default";

            @SerializedName(LAYOUT_SPECIFIC_PROPERTIES)
            private LayoutSpecificProperties layoutSpecificProperties = new LayoutSpecificProperties();

            MultipleItemNotificationsLayout() {

            }

            /**
             * Reads two strings and then the properties Parcelable, the order writeToParcel uses.
             */
            MultipleItemNotificationsLayout(Parcel in) {
                preferredCollapsedMultipleItemLayout = in.readString();
                preferredExpandedMultipleItemLayout = in.readString();
                // LayoutSpecificProperties here resolves to the nested class declared inside
                // MultipleItemNotificationsLayout, not to the same-named classes under the
                // sponsored or trending layouts.
                layoutSpecificProperties = in.readParcelable(LayoutSpecificProperties.class.getClassLoader());
            }

            public LayoutSpecificProperties getLayoutSpecificProperties() {
                return layoutSpecificProperties;
            }

            public String getPreferredCollapsedMultipleItemLayout() {
                return preferredCollapsedMultipleItemLayout;
            }

            public String getPreferredExpandedMultipleItemLayout() {
                return preferredExpandedMultipleItemLayout;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(preferredCollapsedMultipleItemLayout);
                dest.writeString(preferredExpandedMultipleItemLayout);
                dest.writeParcelable(layoutSpecificProperties, flags);
            }

            /**
             * Holds no fields, so it writes and reads nothing. The parent's writeParcelable still
             * stores the class name before calling writeToParcel, and that is what the parent's
             * readParcelable consumes.
             */
            public static class LayoutSpecificProperties implements Parcelable {
                public static final Parcelable.Creator<LayoutSpecificProperties> CREATOR = new Parcelable.Creator<LayoutSpecificProperties>() {
                    @Override
                    public LayoutSpecificProperties createFromParcel(Parcel in) {
                        return new LayoutSpecificProperties(in);
                    }

                    @Override
                    public LayoutSpecificProperties[] newArray(int size) {
                        return new LayoutSpecificProperties[size];
                    }
                };

                LayoutSpecificProperties() {

                }

                /**
                 * Reads nothing. If a field is added, it must be read here in the order
                 * writeToParcel writes it.
                 */
                LayoutSpecificProperties(Parcel in) {
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            }
        }

        /**
         * Groups the two single-item layout variants, trending and sponsored, each with its own
         * collapsed and expanded layout names.
         */
        public static class SingleItemNotificationsLayout implements Parcelable {
            static final String TRENDING_NOTIFICATIONS_LAYOUT = "trendingNotificationsLayout";
            static final String SPONSORED_NOTIFICATIONS_LAYOUT = "sponsoredNotificationsLayout";
            public static final Creator<SingleItemNotificationsLayout> CREATOR = new Creator<SingleItemNotificationsLayout>() {
                @Override
                public SingleItemNotificationsLayout createFromParcel(Parcel in) {
                    return new SingleItemNotificationsLayout(in);
                }

                @Override
                public SingleItemNotificationsLayout[] newArray(int size) {
                    return new SingleItemNotificationsLayout[size];
                }
            };

            @SerializedName(TRENDING_NOTIFICATIONS_LAYOUT)
            private TrendingNotificationsLayout trendingNotificationsLayout = new TrendingNotificationsLayout();

            @SerializedName(SPONSORED_NOTIFICATIONS_LAYOUT)
            private SponsoredNotificationsLayout sponsoredNotificationsLayout = new SponsoredNotificationsLayout();

            SingleItemNotificationsLayout() {

            }

            /**
             * Reads trending first, then sponsored, matching writeToParcel.
             */
            SingleItemNotificationsLayout(Parcel in) {
                trendingNotificationsLayout = in.readParcelable(TrendingNotificationsLayout.class.getClassLoader());
                sponsoredNotificationsLayout = in.readParcelable(SponsoredNotificationsLayout.class.getClassLoader());
            }

            public SponsoredNotificationsLayout getSponsoredNotificationsLayout() {
                return sponsoredNotificationsLayout;
            }

            public TrendingNotificationsLayout getTrendingNotificationsLayout() {
                return trendingNotificationsLayout;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(trendingNotificationsLayout, flags);
                dest.writeParcelable(sponsoredNotificationsLayout, flags);
            }

            /**
             * Layout names for sponsored single-item notifications, with a properties object that
             * holds nothing.
             */
            public static class SponsoredNotificationsLayout implements Parcelable {
                private static final String PREFERRED_COLLAPSED_SPONSORED_LAYOUT = "preferredCollapsedSponsoredLayout";
                private static final String PREFERRED_EXPANDED_SPONSORED_LAYOUT = "preferredExpandedSponsoredLayout";
                private static final String LAYOUT_SPECIFIC_PROPERTIES = "layoutSpecificProperties";

                public static final Creator<SponsoredNotificationsLayout> CREATOR = new Creator<SponsoredNotificationsLayout>() {
                    @Override
                    public SponsoredNotificationsLayout createFromParcel(Parcel in) {
                        return new SponsoredNotificationsLayout(in);
                    }

                    @Override
                    public SponsoredNotificationsLayout[] newArray(int size) {
                        return new SponsoredNotificationsLayout[size];
                    }
                };
                @SerializedName(PREFERRED_COLLAPSED_SPONSORED_LAYOUT)
                private String preferredCollapsedSponsoredLayout = "layout_sponsored_content_collapsed_default";

                @SerializedName(PREFERRED_EXPANDED_SPONSORED_LAYOUT)
                private String preferredExpandedSponsoredLayout = "layout_sponsored_content_expanded_default";

                @SerializedName(LAYOUT_SPECIFIC_PROPERTIES)
                private LayoutSpecificProperties layoutSpecificProperties = new LayoutSpecificProperties();

                /**
                 * New list with the collapsed and expanded sponsored keys only.
                 */
                public static ArrayList<String> getRequiredFields() {
                    return new ArrayList<>(Arrays.asList(PREFERRED_COLLAPSED_SPONSORED_LAYOUT, PREFERRED_EXPANDED_SPONSORED_LAYOUT));
                }

                SponsoredNotificationsLayout() {

                }

                /**
                 * Two strings, then the properties Parcelable; the order must match writeToParcel.
                 */
                SponsoredNotificationsLayout(Parcel in) {
                    preferredCollapsedSponsoredLayout = in.readString();
                    preferredExpandedSponsoredLayout = in.readString();
                    // Resolves to SponsoredNotificationsLayout.LayoutSpecificProperties, the
                    // member class in this scope, which shadows the same-named classes elsewhere
                    // in the file.
                    layoutSpecificProperties = in.readParcelable(LayoutSpecificProperties.class.getClassLoader());
                }

                public LayoutSpecificProperties getLayoutSpecificProperties() {
                    return layoutSpecificProperties;
                }

                public String getPreferredCollapsedSponsoredLayout() {
                    return preferredCollapsedSponsoredLayout;
                }

                public String getPreferredExpandedSponsoredLayout() {
                    return preferredExpandedSponsoredLayout;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(preferredCollapsedSponsoredLayout);
                    dest.writeString(preferredExpandedSponsoredLayout);
                    dest.writeParcelable(layoutSpecificProperties, flags);
                }

                /**
                 * A separate class from the other two LayoutSpecificProperties, despite the shared
                 * simple name. It has no fields, so its Parcel form is only the class name stored
                 * by writeParcelable.
                 */
                public static class LayoutSpecificProperties implements Parcelable {
                    public static final Creator<LayoutSpecificProperties> CREATOR = new Creator<LayoutSpecificProperties>() {
                        @Override
                        public LayoutSpecificProperties createFromParcel(Parcel in) {
                            return new LayoutSpecificProperties(in);
                        }

                        @Override
                        public LayoutSpecificProperties[] newArray(int size) {
                            return new LayoutSpecificProperties[size];
                        }
                    };

                    LayoutSpecificProperties() {

                    }

                    LayoutSpecificProperties(Parcel in) {
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                }
            }

            /**
             * Trending single-item layout: collapsed and expanded layout names, an item count, and
             * properties keyed per layout.
             */
            public static class TrendingNotificationsLayout implements Parcelable {
                private static final String PREFERRED_COLLAPSED_TRENDING_LAYOUT = "preferredCollapsedTrendingLayout";
                private static final String PREFERRED_EXPANDED_TRENDING_LAYOUT = "preferredExpandedTrendingLayout";
                private static final String HOT_ITEMS_COUNT = "hotItemsCount";
                private static final String LAYOUT_SPECIFIC_PROPERTIES = "layoutSpecificProperties";
                public static final Creator<TrendingNotificationsLayout> CREATOR = new Creator<TrendingNotificationsLayout>() {
                    @Override
                    public TrendingNotificationsLayout createFromParcel(Parcel in) {
                        return new TrendingNotificationsLayout(in);
                    }

                    @Override
                    public TrendingNotificationsLayout[] newArray(int size) {
                        return new TrendingNotificationsLayout[size];
                    }
                };

                @SerializedName(PREFERRED_COLLAPSED_TRENDING_LAYOUT)
                private String preferredCollapsedTrendingLayout = "layout_collapsed_single_default";

                @SerializedName(PREFERRED_EXPANDED_TRENDING_LAYOUT)
                private String preferredExpandedTrendingLayout = "layout_expanded_single_default";

                /**
                 * Zero when the key is absent; no range check is made here.
                 */
                @SerializedName(HOT_ITEMS_COUNT)
                private int hotItemsCount = 0;

                @SerializedName(LAYOUT_SPECIFIC_PROPERTIES)
                private LayoutSpecificProperties layoutSpecificProperties = new LayoutSpecificProperties();

                TrendingNotificationsLayout() {
                }

                /**
                 * Reads two strings, an int, then the properties Parcelable, in writeToParcel's
                 * order.
                 */
                TrendingNotificationsLayout(Parcel in) {
                    preferredCollapsedTrendingLayout = in.readString();
                    preferredExpandedTrendingLayout = in.readString();
                    hotItemsCount = in.readInt();
                    layoutSpecificProperties = in.readParcelable(LayoutSpecificProperties.class.getClassLoader());
                }

                /**
                 * New list with the two preferred trending layout keys; hotItemsCount and the
                 * properties are not listed.
                 */
                public static ArrayList<String> getRequiredFields() {
                    return new ArrayList<>(Arrays.asList(PREFERRED_COLLAPSED_TRENDING_LAYOUT, PREFERRED_EXPANDED_TRENDING_LAYOUT));
                }

                public int getHotItemsCount() {
                    return hotItemsCount;
                }

                public LayoutSpecificProperties getLayoutSpecificProperties() {
                    return layoutSpecificProperties;
                }

                public String getPreferredCollapsedTrendingLayout() {
                    return preferredCollapsedTrendingLayout;
                }

                public String getPreferredExpandedTrendingLayout() {
                    return preferredExpandedTrendingLayout;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * The int sits between the strings and the Parcelable; moving it here without
                 * moving the read in the constructor would misread every later value.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(preferredCollapsedTrendingLayout);
                    dest.writeString(preferredExpandedTrendingLayout);
                    dest.writeInt(hotItemsCount);
                    dest.writeParcelable(layoutSpecificProperties, flags);
                }

                /**
                 * Per-layout settings for trending notifications. Each JSON key is a layout name,
                 * for example "layout_collapsed_single_item_v1", and its value is that layout's
                 * own settings object. This lets one config carry settings for every layout,
                 * whichever one is preferred.
                 */
                public static class LayoutSpecificProperties implements Parcelable {
                    /**
                     * The values of these constants match layout name strings, and two of them
                     * match the default values of the preferred trending layout fields.
                     */
                    private static final String LAYOUT_COLLAPSED_SINGLE_DEFAULT = "layout_collapsed_single_default";
                    private static final String LAYOUT_COLLAPSED_SINGLE_ITEM_V_1 = "layout_collapsed_single_item_v1";
                    private static final String LAYOUT_COLLAPSED_SINGLE_ITEM_V_2 = "layout_collapsed_single_item_v2";
                    private static final String LAYOUT_EXPANDED_SINGLE_DEFAULT = "layout_expanded_single_default";
                    public static final Creator<LayoutSpecificProperties> CREATOR = new Creator<LayoutSpecificProperties>() {
                        @Override
                        public LayoutSpecificProperties createFromParcel(Parcel in) {
                            return new LayoutSpecificProperties(in);
                        }

                        @Override
                        public LayoutSpecificProperties[] newArray(int size) {
                            return new LayoutSpecificProperties[size];
                        }
                    };

                    @SerializedName(LAYOUT_COLLAPSED_SINGLE_DEFAULT)
                    private LayoutCollapsedSingleDefault layoutCollapsedSingleDefault = new LayoutCollapsedSingleDefault();

                    @SerializedName(LAYOUT_COLLAPSED_SINGLE_ITEM_V_1)
                    private LayoutCollapsedSingleItemV1 layoutCollapsedSingleItemV1 = new LayoutCollapsedSingleItemV1();

                    @SerializedName(LAYOUT_COLLAPSED_SINGLE_ITEM_V_2)
                    private LayoutCollapsedSingleItemV2 layoutCollapsedSingleItemV2 = new LayoutCollapsedSingleItemV2();

                    @SerializedName(LAYOUT_EXPANDED_SINGLE_DEFAULT)
                    private LayoutExpandedSingleDefault layoutExpandedSingleDefault = new LayoutExpandedSingleDefault();

                    /**
                     * Used by Gson; each of the four layout objects starts as a fresh instance
                     * with its own defaults.
                     */
                    LayoutSpecificProperties() {

                    }

                    /**
                     * Reads the four layout objects in the order writeToParcel writes them:
                     * collapsed default, V1, V2, expanded default.
                     */
                    LayoutSpecificProperties(Parcel in) {
                        layoutCollapsedSingleDefault = in.readParcelable(LayoutCollapsedSingleDefault.class.getClassLoader());
                        layoutCollapsedSingleItemV1 = in.readParcelable(LayoutCollapsedSingleItemV1.class.getClassLoader());
                        layoutCollapsedSingleItemV2 = in.readParcelable(LayoutCollapsedSingleItemV2.class.getClassLoader());
                        layoutExpandedSingleDefault = in.readParcelable(LayoutExpandedSingleDefault.class.getClassLoader());
                    }

                    public LayoutCollapsedSingleDefault getLayoutCollapsedSingleDefault() {
                        return layoutCollapsedSingleDefault;
                    }

                    public LayoutCollapsedSingleItemV1 getLayoutCollapsedSingleItemV1() {
                        return layoutCollapsedSingleItemV1;
                    }

                    public LayoutCollapsedSingleItemV2 getLayoutCollapsedSingleItemV2() {
                        return layoutCollapsedSingleItemV2;
                    }

                    public LayoutExpandedSingleDefault getLayoutExpandedSingleDefault() {
                        return layoutExpandedSingleDefault;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeParcelable(layoutCollapsedSingleDefault, flags);
                        dest.writeParcelable(layoutCollapsedSingleItemV1, flags);
                        dest.writeParcelable(layoutCollapsedSingleItemV2, flags);
                        dest.writeParcelable(layoutExpandedSingleDefault, flags);
                    }

                    /**
                     * Settings for the default collapsed trending layout; it has only one flag.
                     */
                    public static class LayoutCollapsedSingleDefault implements Parcelable {
                        private static final String SHOULD_IMAGE_PLACED_RIGHT = "shouldImagePlacedRight";
                        public static final Parcelable.Creator<LayoutCollapsedSingleDefault> CREATOR = new Parcelable.Creator<LayoutCollapsedSingleDefault>() {
                            @Override
                            public LayoutCollapsedSingleDefault createFromParcel(Parcel in) {
                                return new LayoutCollapsedSingleDefault(in);
                            }

                            @Override
                            public LayoutCollapsedSingleDefault[] newArray(int size) {
                                return new LayoutCollapsedSingleDefault[size];
                            }
                        };

                        /**
                         * False when absent; stored in a Parcel as one byte.
                         */
                        @SerializedName(SHOULD_IMAGE_PLACED_RIGHT)
                        private boolean shouldImagePlacedRight = false;

                        /**
                         * Public, unlike most constructors here, so code outside the package can
                         * also build one with defaults.
                         */
                        public LayoutCollapsedSingleDefault() {

                        }

                        protected LayoutCollapsedSingleDefault(Parcel in) {
                            shouldImagePlacedRight = in.readByte() != 0;
                        }

                        public boolean getShouldImagePlacedRight() {
                            return shouldImagePlacedRight;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                            dest.writeByte((byte) (shouldImagePlacedRight ? 1 : 0));
                        }
                    }

                    /**
                     * Settings for the V1 collapsed layout: two hide flags plus the text id and
                     * icon URL of a next action.
                     */
                    public static class LayoutCollapsedSingleItemV1 implements Parcelable {
                        private static final String SHOULD_HIDE_TIME = "shouldHideTime";
                        private static final String SHOULD_HIDE_DESCRIPTION = "shouldHideDescription";
                        private static final String ACTION_NEXT_TEXT_STRING_ID = "actionNextTextStringId";
                        private static final String ACTION_NEXT_ICON_URL = "actionNextIconUrl";
                        public static final Parcelable.Creator<LayoutCollapsedSingleItemV1> CREATOR = new Parcelable.Creator<LayoutCollapsedSingleItemV1>() {
                            @Override
                            public LayoutCollapsedSingleItemV1 createFromParcel(Parcel in) {
                                return new LayoutCollapsedSingleItemV1(in);
                            }

                            @Override
                            public LayoutCollapsedSingleItemV1[] newArray(int size) {
                                return new LayoutCollapsedSingleItemV1[size];
                            }
                        };

                        @SerializedName(SHOULD_HIDE_TIME)
                        private boolean shouldHideTime = false;

                        @SerializedName(SHOULD_HIDE_DESCRIPTION)
                        private boolean shouldHideDescription = false;

                        /**
                         * Has no initializer, so it is null when the JSON omits the key;
                         * writeString and readString carry null through a Parcel unchanged.
                         */
                        @SerializedName(ACTION_NEXT_TEXT_STRING_ID)
                        private String actionNextTextStringId;

                        /**
                         * Defaults to an empty string, unlike actionNextTextStringId, so it is
                         * non-null unless the JSON gives null.
                         */
                        @SerializedName(ACTION_NEXT_ICON_URL)
                        private String actionNextIconUrl = "";

                        public LayoutCollapsedSingleItemV1() {
                        }

                        /**
                         * Read order is both strings, then both flags, which differs from the
                         * field declaration order but matches writeToParcel below.
                         */
                        protected LayoutCollapsedSingleItemV1(Parcel in) {
                            actionNextTextStringId = in.readString();
                            actionNextIconUrl = in.readString();
                            shouldHideTime = in.readByte() != 0;
                            shouldHideDescription = in.readByte() != 0;
                        }

                        public String getActionNextIconUrl() {
                            return actionNextIconUrl;
                        }

                        public String getActionNextTextStringId() {
                            return actionNextTextStringId;
                        }

                        public boolean getShouldHideDescription() {
                            return shouldHideDescription;
                        }

                        public boolean getShouldHideTime() {
                            return shouldHideTime;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        /**
                         * Strings first, then the two flag bytes; keep in step with the protected
                         * constructor above.
                         */
                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                            dest.writeString(actionNextTextStringId);
                            dest.writeString(actionNextIconUrl);
                            dest.writeByte((byte) (shouldHideTime ? 1 : 0));
                            dest.writeByte((byte) (shouldHideDescription ? 1 : 0));
                        }
                    }

                    /**
                     * Settings for the V2 collapsed layout: action button transparency, open
                     * button text id, and two hide flags.
                     */
                    public static class LayoutCollapsedSingleItemV2 implements Parcelable {
                        private static final String SHOULD_HIDE_TIME = "shouldHideTime";
                        private static final String SHOULD_HIDE_DESCRIPTION = "shouldHideDescription";
                        private static final String OPEN_BUTTON_TEXT_STRING_ID = "openButtonTextStringId";
                        private static final String SHOULD_ACTION_BUTTON_BE_TRANSPARENT = "shouldActionButtonBeTransparent";
                        public static final Parcelable.Creator<LayoutCollapsedSingleItemV2> CREATOR = new Parcelable.Creator<LayoutCollapsedSingleItemV2>() {
                            @Override
                            public LayoutCollapsedSingleItemV2 createFromParcel(Parcel in) {
                                return new LayoutCollapsedSingleItemV2(in);
                            }

                            @Override
                            public LayoutCollapsedSingleItemV2[] newArray(int size) {
                                return new LayoutCollapsedSingleItemV2[size];
                            }
                        };

                        @SerializedName(SHOULD_ACTION_BUTTON_BE_TRANSPARENT)
                        private boolean shouldActionButtonBeTransparent = false;

                        @SerializedName(SHOULD_HIDE_TIME)
                        private boolean shouldHideTime = false;

                        @SerializedName(SHOULD_HIDE_DESCRIPTION)
                        private boolean shouldHideDescription = false;

                        /**
                         * Null when absent, because no initializer is given.
                         */
                        @SerializedName(OPEN_BUTTON_TEXT_STRING_ID)
                        private String openButtonTextStringId;

                        public LayoutCollapsedSingleItemV2() {

                        }

                        /**
                         * Order is transparency byte, text string, then the two hide bytes,
                         * matching writeToParcel.
                         */
                        protected LayoutCollapsedSingleItemV2(Parcel in) {
                            shouldActionButtonBeTransparent = in.readByte() != 0;
                            openButtonTextStringId = in.readString();
                            shouldHideTime = in.readByte() != 0;
                            shouldHideDescription = in.readByte() != 0;
                        }

                        public String getOpenButtonTextStringId() {
                            return openButtonTextStringId;
                        }

                        public boolean getShouldActionButtonBeTransparent() {
                            return shouldActionButtonBeTransparent;
                        }

                        public boolean getShouldHideDescription() {
                            return shouldHideDescription;
                        }

                        public boolean getShouldHideTime() {
                            return shouldHideTime;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        /**
                         * The byte, string, byte, byte sequence here defines what the constructor
                         * above must read.
                         */
                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                            dest.writeByte((byte) (shouldActionButtonBeTransparent ? 1 : 0));
                            dest.writeString(openButtonTextStringId);
                            dest.writeByte((byte) (shouldHideTime ? 1 : 0));
                            dest.writeByte((byte) (shouldHideDescription ? 1 : 0));
                        }
                    }

                    /**
                     * Settings for the default expanded trending layout; it has only two hide
                     * flags.
                     */
                    public static class LayoutExpandedSingleDefault implements Parcelable {
                        private static final String SHOULD_HIDE_TIME = "shouldHideTime";
                        private static final String SHOULD_HIDE_DESCRIPTION = "shouldHideDescription";
                        public static final Parcelable.Creator<LayoutExpandedSingleDefault> CREATOR = new Parcelable.Creator<LayoutExpandedSingleDefault>() {
                            @Override
                            public LayoutExpandedSingleDefault createFromParcel(Parcel in) {
                                return new LayoutExpandedSingleDefault(in);
                            }

                            @Override
                            public LayoutExpandedSingleDefault[] newArray(int size) {
                                return new LayoutExpandedSingleDefault[size];
                            }
                        };

                        @SerializedName(SHOULD_HIDE_TIME)
                        private boolean shouldHideTime = false;

                        @SerializedName(SHOULD_HIDE_DESCRIPTION)
                        private boolean shouldHideDescription = false;

                        public LayoutExpandedSingleDefault() {

                        }

                        /**
                         * Reads hide-time first, then hide-description, as writeToParcel writes
                         * them.
                         */
                        protected LayoutExpandedSingleDefault(Parcel in) {
                            shouldHideTime = in.readByte() != 0;
                            shouldHideDescription = in.readByte() != 0;
                        }

                        /**
                         * Returns a boxed Boolean made by autoboxing the primitive field, so the
                         * result is never null.
                         */
                        public Boolean getShouldHideDescription() {
                            return shouldHideDescription;
                        }

                        public Boolean getShouldHideTime() {
                            return shouldHideTime;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                            dest.writeByte((byte) (shouldHideTime ? 1 : 0));
                            dest.writeByte((byte) (shouldHideDescription ? 1 : 0));
                        }
                    }
                }
            }
        }

        /**
         * Holds the single-item and multiple-item layout branches; their JSON keys are the two
         * constants below.
         */
        public static class ContentNotificationLayout implements Parcelable {
            static final String SINGLE_ITEM_NOTIFICATIONS_LAYOUT = "singleItemNotificationsLayout";
            static final String MULTIPLE_ITEM_NOTIFICATIONS_LAYOUT = "multipleItemNotificationsLayout";
            public static final Creator<ContentNotificationLayout> CREATOR = new Creator<ContentNotificationLayout>() {
                @Override
                public ContentNotificationLayout createFromParcel(Parcel in) {
                    return new ContentNotificationLayout(in);
                }

                @Override
                public ContentNotificationLayout[] newArray(int size) {
                    return new ContentNotificationLayout[size];
                }
            };

            @SerializedName(SINGLE_ITEM_NOTIFICATIONS_LAYOUT)
            private SingleItemNotificationsLayout singleItemNotificationsLayout = new SingleItemNotificationsLayout();

            /**
             * Package-private instead of private, so classes in this package can read or set it
             * directly; Gson maps it all the same.
             */
            @SerializedName(MULTIPLE_ITEM_NOTIFICATIONS_LAYOUT)
            MultipleItemNotificationsLayout multipleItemNotificationsLayout = new MultipleItemNotificationsLayout();

            ContentNotificationLayout() {

            }

            /**
             * Single-item first, then multiple-item, matching writeToParcel.
             */
            ContentNotificationLayout(Parcel in) {
                singleItemNotificationsLayout = in.readParcelable(SingleItemNotificationsLayout.class.getClassLoader());
                multipleItemNotificationsLayout = in.readParcelable(MultipleItemNotificationsLayout.class.getClassLoader());
            }

            public MultipleItemNotificationsLayout getMultipleItemNotificationsLayout() {
                return multipleItemNotificationsLayout;
            }

            public SingleItemNotificationsLayout getSingleItemNotificationsLayout() {
                return singleItemNotificationsLayout;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(singleItemNotificationsLayout, flags);
                dest.writeParcelable(multipleItemNotificationsLayout, flags);
            }
        }
    }

    /**
     * Wraps the list of engagement groups. Its JSON form is normally parsed through
     * SmartNotificationFrequencyAdapter, which merges defaults into each group.
     */
    public static class SmartNotificationFrequency implements Parcelable {
        static final String ENGAGEMENT_GROUPS = "engagementGroups";
        public static final Creator<SmartNotificationFrequency> CREATOR = new Creator<SmartNotificationFrequency>() {
            @Override
            public SmartNotificationFrequency createFromParcel(Parcel in) {
                return new SmartNotificationFrequency(in);
            }

            @Override
            public SmartNotificationFrequency[] newArray(int size) {
                return new SmartNotificationFrequency[size];
            }
        };

        /**
         * Empty list when the key is absent, but a parse through the adapter always replaces it
         * with the merged groups.
         */
        @SerializedName(ENGAGEMENT_GROUPS)
        private ArrayList<EngagementGroups> engagementGroups = new ArrayList<>();

        SmartNotificationFrequency() {

        }

        SmartNotificationFrequency(Parcel in) {
            // createTypedArrayList pairs with writeTypedList: it reads the element count, then
            // each element through EngagementGroups.CREATOR. A null list, written as count -1,
            // reads back as null.
            engagementGroups = in.createTypedArrayList(EngagementGroups.CREATOR);
        }

        /**
         * New list holding only "engagementGroups".
         */
        public static ArrayList<String> getRequiredFields() {
            return new ArrayList<>(Collections.singletonList(ENGAGEMENT_GROUPS));
        }

        public ArrayList<EngagementGroups> getEngagementGroups() {
            return engagementGroups;
        }

        /**
         * Package-private; the adapter uses it to swap in the merged groups after Gson has parsed
         * the original object.
         */
        void setEngagementGroups(ArrayList<EngagementGroups> engagementGroups) {
            this.engagementGroups = engagementGroups;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the count and then each group; order within the list is kept.
            dest.writeTypedList(engagementGroups);
        }

        /**
         * Custom Gson adapter for SmartNotificationFrequency. On input it finds the "Default"
         * group, fills every group's missing keys from it, and then binds the result with a plain
         * Gson. On output it writes the object reflectively as is.
         */
        public static class SmartNotificationFrequencyAdapter implements JsonDeserializer<SmartNotificationFrequency>, JsonSerializer<SmartNotificationFrequency> {
            /**
             * Linear scan that returns the first element whose groupName matches ignoring case, or
             * null if none does. Any element that is not an object, or that lacks a string
             * groupName, makes the call throw rather than be skipped.
             */
            @Nullable
            private JsonObject getGroupByName(@NonNull JsonArray engagementGroupsJsonArray, @NonNull String groupName) {
                for (JsonElement engagementGroup : engagementGroupsJsonArray) {
                    if (engagementGroup.getAsJsonObject().get(EngagementGroups.GROUP_NAME).getAsString().equalsIgnoreCase(groupName)) {
                        return engagementGroup.getAsJsonObject();
                    }
                }
                return null;
            }

            /**
             * Fills engagementGroup with keys from defaultObject, changes it in place and returns
             * it. A primitive present in the group is kept, a nested object is merged key by key,
             * and an array counts as present only when non-empty. For default {max:5,
             * cfg:{a:1,b:2}, w:[x]} and group {cfg:{a:3}, w:[]}, the result is {cfg:{a:3,b:2},
             * w:[x], max:5}. Default values that are JSON null match none of the three branches,
             * so they are not copied.
             */
            @NonNull
            private JsonObject mergeObjects(@NonNull JsonObject defaultObject, @NonNull JsonObject engagementGroup) {
                for (Map.Entry<String, JsonElement> entry : defaultObject.entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        // A primitive in the group always wins, even when its type differs from
                        // the default's.
                        if (!engagementGroup.has(entry.getKey())) {
                            engagementGroup.add(entry.getKey(), entry.getValue());
                        }
                        continue;
                    }

                    if (entry.getValue().isJsonObject()) {
                        // A nested object missing from the group is taken whole from the default,
                        // without recursion.
                        if (!engagementGroup.has(entry.getKey())) {
                            engagementGroup.add(entry.getKey(), entry.getValue());
                            continue;
                        }
                        // Recurses so that a partial nested object in the group keeps its own keys
                        // and gains only the keys it lacks; re-adding under the same key replaces
                        // the entry with the merged object.
                        JsonObject mergedObject = mergeObjects(entry.getValue().getAsJsonObject(), engagementGroup.getAsJsonObject(entry.getKey()));
                        engagementGroup.add(entry.getKey(), mergedObject);
                        continue;
                    }

                    if (entry.getValue().isJsonArray()) {
                        // An empty array in the group is treated like a missing one and replaced
                        // by the default's array.
                        if (engagementGroup.has(entry.getKey()) && engagementGroup.getAsJsonArray(entry.getKey()).size() != 0) {
                            // a non-empty array of the group is kept as is
                            continue;
                        }
                        engagementGroup.add(entry.getKey(), entry.getValue());
                    }
                }
                return engagementGroup;
            }

            /**
             * Uses a fresh Gson without this adapter, so parsing SmartNotificationFrequency here
             * does not call deserialize again and loop. Fields are first bound from the original
             * JSON, then the engagement groups are replaced by the merged ones.
             */
            @NonNull
            private SmartNotificationFrequency parseSmartNotificationFrequency(@NonNull JsonElement originalJsonObject, @NonNull JsonArray updatedEngagementGroupsJsonArray) {
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic ArrayList<EngagementGroups> type, so
                // Gson builds EngagementGroups objects rather than generic maps.
                ArrayList<EngagementGroups> updatedEngagementGroupsArrayList = gson.fromJson(updatedEngagementGroupsJsonArray, new TypeToken<ArrayList<EngagementGroups>>() {
                }.getType());
                // This also parses the unmerged groups from the original JSON; they are thrown
                // away by the setter on the next line.
                SmartNotificationFrequency result = gson.fromJson(originalJsonObject, SmartNotificationFrequency.class);
                result.setEngagementGroups(updatedEngagementGroupsArrayList);
                return result;
            }

            @Override
            public SmartNotificationFrequency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                JsonArray engagementGroupsJsonArray = json.getAsJsonObject().get(SmartNotificationFrequency.ENGAGEMENT_GROUPS).getAsJsonArray();
                // Matched ignoring case, so a group named "default" or "DEFAULT" also serves as
                // the source of defaults.
                final String defaultGroupName = "Default";
                JsonArray updatedEngagementGroupsJsonArray = new JsonArray();
                // If several groups match, only the first is used as the source of defaults.
                JsonObject defaultEngagementGroup = getGroupByName(engagementGroupsJsonArray, defaultGroupName);
                // Without a Default group there is nothing to fill missing keys from, so parsing
                // stops here with a JsonParseException.
                if (defaultEngagementGroup == null) {
                    throw new JsonParseException("Invalid config, \"Default\" engagement group is missing ");
                }

                // The Default group is also merged, with itself, which leaves it unchanged but
                // keeps it in the output. For input [Default, Heavy] the output is [Default,
                // merged Heavy], with the same count and order.
                for (JsonElement engagementGroup : engagementGroupsJsonArray) {
                    updatedEngagementGroupsJsonArray.add(mergeObjects(defaultEngagementGroup, engagementGroup.getAsJsonObject()));
                }
                // After proper structure, parsing the updatedEngagementGroupsJsonArray into EngagementGroups and putting it into the SmartNotificationFrequency
                return parseSmartNotificationFrequency(json, updatedEngagementGroupsJsonArray);
            }

            /**
             * Writes through a fresh Gson, so this adapter is not called again. Groups are written
             * with all their values, including those filled in from Default, so a round trip does
             * not restore the sparse input.
             */
            @Override
            public JsonElement serialize(SmartNotificationFrequency src, Type typeOfSrc, JsonSerializationContext context) {
                Gson gson = new Gson();
                // getRawType yields SmartNotificationFrequency.class, since the type has no
                // generic parameters.
                Type notificationsFrequencyType = new TypeToken<SmartNotificationFrequency>() {
                }.getRawType();
                return gson.toJsonTree(src, notificationsFrequencyType);
            }
        }

        /**
         * One engagement group: its name, the groups named by downgradeTo and upgradeTo,
         * thresholds, a counting interval and per-group notification settings.
         */
        public static class EngagementGroups implements Parcelable {
            /**
             * This key is also used by the adapter to find groups by name, so changing it affects
             * both parsing and the Default lookup.
             */
            static final String GROUP_NAME = "groupName";
            static final String DOWNGRADE_TO = "downgradeTo";
            static final String UPGRADE_TO = "upgradeTo";
            static final String USER_ACTIONS_COUNT_INTERVAL_MS = "userActionsCountIntervalMs";
            static final String UNENGAGED_NOTIFICATION_THRESHOLD = "unengagedNotificationThreshold";
            static final String ENGAGED_NOTIFICATION_THRESHOLD = "engagedNotificationThreshold";
            static final String NOTIFICATIONS_CONFIG = "notificationsConfig";
            public static final Creator<EngagementGroups> CREATOR = new Creator<EngagementGroups>() {
                @Override
                public EngagementGroups createFromParcel(Parcel in) {
                    return new EngagementGroups(in);
                }

                @Override
                public EngagementGroups[] newArray(int size) {
                    return new EngagementGroups[size];
                }
            };

            @SerializedName(GROUP_NAME)
            private String groupName = "";

            @SerializedName(DOWNGRADE_TO)
            private String downgradeTo = "";

            @SerializedName(UPGRADE_TO)
            private String upgradeTo = "";

            /**
             * Computed in int arithmetic, 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int
             * before being widened to long.
             */
            @SerializedName(USER_ACTIONS_COUNT_INTERVAL_MS)
            private long userActionsCountIntervalMs = 24 * 60 * 60 * 1000;

            /**
             * Stays -1 when neither the group nor the Default group gives a value; nothing here
             * checks for negative values.
             */
            @SerializedName(UNENGAGED_NOTIFICATION_THRESHOLD)
            private int unengagedNotificationThreshold = -1;

            @SerializedName(ENGAGED_NOTIFICATION_THRESHOLD)
            private int engagedNotificationThreshold = -1;

            @SerializedName(NOTIFICATIONS_CONFIG)
            private NotificationsConfig notificationsConfig = new NotificationsConfig();

            public EngagementGroups() {

            }

            /**
             * Order: three strings, a long, two ints and then the NotificationsConfig Parcelable,
             * mirroring writeToParcel.
             */
            EngagementGroups(Parcel in) {
                groupName = in.readString();
                downgradeTo = in.readString();
                upgradeTo = in.readString();
                userActionsCountIntervalMs = in.readLong();
                unengagedNotificationThreshold = in.readInt();
                engagedNotificationThreshold = in.readInt();
                notificationsConfig = in.readParcelable(NotificationsConfig.class.getClassLoader());
            }

            /**
             * Lists all seven keys of the class, compared with the three in getRequiredFields.
             */
            public static ArrayList<String> getDefaultRequiredFields() {
                return new ArrayList<>(Arrays.asList(GROUP_NAME,
                        DOWNGRADE_TO,
                        UPGRADE_TO,
                        USER_ACTIONS_COUNT_INTERVAL_MS,
                        ENGAGED_NOTIFICATION_THRESHOLD,
                        UNENGAGED_NOTIFICATION_THRESHOLD,
                        NOTIFICATIONS_CONFIG));
            }

            /**
             * Only the name and the two link keys; the thresholds, interval and
             * notificationsConfig are not listed.
             */
            public static ArrayList<String> getRequiredFields() {
                return new ArrayList<>(Arrays.asList(GROUP_NAME,
                        DOWNGRADE_TO,
                        UPGRADE_TO));
            }

            public String getDowngradeTo() {
                return downgradeTo;
            }

            public int getEngagedNotificationThreshold() {
                return engagedNotificationThreshold;
            }

            public String getGroupName() {
                return groupName;
            }

            public NotificationsConfig getNotificationsConfig() {
                return notificationsConfig;
            }

            public int getUnengagedNotificationThreshold() {
                return unengagedNotificationThreshold;
            }

            public String getUpgradeTo() {
                return upgradeTo;
            }

            public long getUserActionsCountIntervalMs() {
                return userActionsCountIntervalMs;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The two ints are written unengaged first, then engaged, which is the reverse of
             * their order in getDefaultRequiredFields; only the Parcel constructor's order has to
             * match this one.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(groupName);
                dest.writeString(downgradeTo);
                dest.writeString(upgradeTo);
                dest.writeLong(userActionsCountIntervalMs);
                dest.writeInt(unengagedNotificationThreshold);
                dest.writeInt(engagedNotificationThreshold);
                dest.writeParcelable(notificationsConfig, flags);
            }

            /**
             * Per-group notification limits and timings: render count per day, intervals, dismiss
             * delay, idle timeout, Wi-Fi restriction and allowed time windows.
             */
            public static class NotificationsConfig implements Parcelable {

                static final String SHOULD_FETCH_ONLY_OVER_WIFI = "shouldFetchOnlyOverWifi";
                static final String MAX_RENDER_COUNT_PER_DAY = "maxRenderCountPerDay";
                static final String MIN_INTERVAL_BETWEEN_RENDER_MS = "minIntervalBetweenRenderMs";
                static final String AUTO_NEXT_INTERVAL_MS = "autoNextIntervalMs";
                static final String MIN_NOTIFICATION_DISMISS_DELAY_MS = "minNotificationDismissDelayMs";
                static final String IDLE_NOTIFICATION_TIMEOUT_MS = "idleNotificationTimeoutMs";
                static final String ALLOWED_TIME_WINDOWS = "allowedTimeWindows";
                public static final Creator<NotificationsConfig> CREATOR = new Creator<NotificationsConfig>() {
                    @Override
                    public NotificationsConfig createFromParcel(Parcel in) {
                        return new NotificationsConfig(in);
                    }

                    @Override
                    public NotificationsConfig[] newArray(int size) {
                        return new NotificationsConfig[size];
                    }
                };

                @SerializedName(SHOULD_FETCH_ONLY_OVER_WIFI)
                private boolean shouldFetchOnlyOverWifi = false;
                /**
                 * -1 when absent from both the group and the Default group; no check is made here.
                 */
                @SerializedName(MAX_RENDER_COUNT_PER_DAY)
                private int maxRenderCountPerDay = -1;

                @SerializedName(MIN_INTERVAL_BETWEEN_RENDER_MS)
                private long minIntervalBetweenRenderMs = 15 * 60 * 1000; // 15 minutes in millisecond

                @SerializedName(AUTO_NEXT_INTERVAL_MS)
                private long autoNextIntervalMs = 1 * 60 * 1000; // 1 minute in millisecond

                @SerializedName(MIN_NOTIFICATION_DISMISS_DELAY_MS)
                private long minNotificationDismissDelayMs = 15 * 60 * 1000; // 15 minutes in millisecond

                /**
                 * -1 when absent; the L suffix makes this a long literal.
                 */
                @SerializedName(IDLE_NOTIFICATION_TIMEOUT_MS)
                private long idleNotificationTimeoutMs = -1L;

                /**
                 * An empty list when absent. During parsing, an empty list in a group is replaced
                 * by the Default group's list by the adapter's merge.
                 */
                @SerializedName(ALLOWED_TIME_WINDOWS)
                private ArrayList<AllowedTimeWindows> allowedTimeWindows = new ArrayList<>();

                /**
                 * Package-private but still reachable by Gson through reflection, so the defaults
                 * above apply.
                 */
                NotificationsConfig() {

                }

                /**
                 * Reads a byte, an int, four longs and then the typed list, in writeToParcel's
                 * order.
                 */
                NotificationsConfig(Parcel in) {
                    shouldFetchOnlyOverWifi = in.readByte() != 0;
                    maxRenderCountPerDay = in.readInt();
                    minIntervalBetweenRenderMs = in.readLong();
                    autoNextIntervalMs = in.readLong();
                    minNotificationDismissDelayMs = in.readLong();
                    idleNotificationTimeoutMs = in.readLong();

                    // Pairs with writeTypedList; elements are rebuilt through
                    // AllowedTimeWindows.CREATOR.
                    allowedTimeWindows = in.createTypedArrayList(AllowedTimeWindows.CREATOR);
                }

                /**
                 * Five keys; minNotificationDismissDelayMs and idleNotificationTimeoutMs are not
                 * in this list.
                 */
                public static ArrayList<String> getDefaultRequiredFields() {
                    return new ArrayList<>(Arrays.asList(MAX_RENDER_COUNT_PER_DAY,
                            MIN_INTERVAL_BETWEEN_RENDER_MS,
                            AUTO_NEXT_INTERVAL_MS,
                            SHOULD_FETCH_ONLY_OVER_WIFI,
                            ALLOWED_TIME_WINDOWS));
                }

                public ArrayList<AllowedTimeWindows> getAllowedTimeWindows() {
                    return allowedTimeWindows;
                }

                public long getAutoNextIntervalMs() {
                    return autoNextIntervalMs;
                }

                public long getIdleNotificationTimeoutMs() {
                    return idleNotificationTimeoutMs;
                }

                public int getMaxRenderCountPerDay() {
                    return maxRenderCountPerDay;
                }

                public long getMinIntervalBetweenRenderMs() {
                    return minIntervalBetweenRenderMs;
                }

                public long getMinNotificationDismissDelayMs() {
                    return minNotificationDismissDelayMs;
                }

                public boolean isShouldFetchOnlyOverWifi() {
                    return shouldFetchOnlyOverWifi;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * The write order defines the layout the Parcel constructor above must read; a new
                 * field has to be added at the same spot in both.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeByte((byte) (shouldFetchOnlyOverWifi ? 1 : 0));
                    dest.writeInt(maxRenderCountPerDay);
                    dest.writeLong(minIntervalBetweenRenderMs);
                    dest.writeLong(autoNextIntervalMs);
                    dest.writeLong(minNotificationDismissDelayMs);
                    dest.writeLong(idleNotificationTimeoutMs);
                    dest.writeTypedList(allowedTimeWindows);
                }
            }
        }
    }
}
