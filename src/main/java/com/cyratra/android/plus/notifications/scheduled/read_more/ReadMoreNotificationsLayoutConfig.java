/*
 * Describes which notification layouts a read-more notification uses when collapsed and when
 * expanded, plus per-layout properties. These form a tree of Gson-mapped objects that can also
 * travel through a Parcel. The top level holds the two preferred layout names and a
 * LayoutSpecificProperties, which holds one object per layout, each carrying only a text string id
 * for the read-more action. Every level sets defaults in field initializers, so a key absent from
 * the JSON keeps the default layout name or an empty property object. Each level writes its fields
 * and child Parcelables in one fixed order, which its Parcel constructor reads back.
 */
package com.cyratra.android.plus.notifications.scheduled.read_more;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadMoreNotificationsLayoutConfig implements Parcelable {
    private static final String LAYOUT_SPECIFIC_PROPERTIES = "layoutSpecificProperties";
    private static final String PREFERRED_COLLAPSED_READ_MORE_LAYOUT = "preferredCollapsedReadMoreLayout";
    private static final String PREFERRED_EXPANDED_READ_MORE_LAYOUT = "preferredExpandedReadMoreLayout";

    public static final Creator<ReadMoreNotificationsLayoutConfig> CREATOR = new Creator<ReadMoreNotificationsLayoutConfig>() {
        @Override
        public ReadMoreNotificationsLayoutConfig createFromParcel(Parcel in) {
            return new ReadMoreNotificationsLayoutConfig(in);
        }

        @Override
        public ReadMoreNotificationsLayoutConfig[] newArray(int size) {
            return new ReadMoreNotificationsLayoutConfig[size];
        }
    };

    /**
     * These defaults are the same strings as the JSON keys of the two entries in
     * LayoutSpecificProperties.
     */
    @SerializedName(PREFERRED_COLLAPSED_READ_MORE_LAYOUT)
    private String preferredCollapsedReadMoreLayout = "layout_collapsed_read_more";

    @SerializedName(PREFERRED_EXPANDED_READ_MORE_LAYOUT)
    private String preferredExpandedReadMoreLayout = "layout_expanded_read_more";

    @SerializedName(LAYOUT_SPECIFIC_PROPERTIES)
    private LayoutSpecificProperties layoutSpecificProperties = new LayoutSpecificProperties();

    public ReadMoreNotificationsLayoutConfig() {
    }

    /**
     * Lists only the two preferred layout keys; layoutSpecificProperties is not among them. A new
     * list is built on each call.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(
                PREFERRED_COLLAPSED_READ_MORE_LAYOUT,
                PREFERRED_EXPANDED_READ_MORE_LAYOUT));
    }

    /**
     * Returns the live nested object, not a copy. Changes made through its setters show up in this
     * config and in what writeToParcel later writes.
     */
    public LayoutSpecificProperties getLayoutSpecificProperties() {
        return layoutSpecificProperties;
    }

    public String getPreferredCollapsedReadMoreLayout() {
        return preferredCollapsedReadMoreLayout;
    }

    public String getPreferredExpandedReadMoreLayout() {
        return preferredExpandedReadMoreLayout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go first and the nested properties last, and the Parcel constructor reads in
        // exactly this order. A new field must be added at the same position on both sides.
        dest.writeString(this.preferredCollapsedReadMoreLayout);
        dest.writeString(this.preferredExpandedReadMoreLayout);
        dest.writeParcelable(this.layoutSpecificProperties, flags);
    }

    protected ReadMoreNotificationsLayoutConfig(Parcel in) {
        this.preferredCollapsedReadMoreLayout = in.readString();
        this.preferredExpandedReadMoreLayout = in.readString();
        // The nested object is rebuilt through its own CREATOR, found through the class loader
        // given here. If null was written, null comes back instead of the default object.
        this.layoutSpecificProperties = in.readParcelable(LayoutSpecificProperties.class.getClassLoader());
    }

    /**
     * Groups the per-layout settings, keyed in JSON by the layout names
     * "layout_collapsed_read_more" and "layout_expanded_read_more".
     */
    public static class LayoutSpecificProperties implements Parcelable {
        /**
         * Both nested layout classes use this as the JSON key of their action text id.
         */
        private static final String ACTION_READ_MORE_TEXT_STRING_ID = "actionReadMoreTextStringId";
        private static final String LAYOUT_COLLAPSED_READ_MORE = "layout_collapsed_read_more";
        private static final String LAYOUT_EXPANDED_READ_MORE = "layout_expanded_read_more";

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

        @SerializedName(LAYOUT_COLLAPSED_READ_MORE)
        private LayoutCollapsedReadMore layoutCollapsedReadMore = new LayoutCollapsedReadMore();

        @SerializedName(LAYOUT_EXPANDED_READ_MORE)
        private LayoutExpandedReadMore layoutExpandedReadMore = new LayoutExpandedReadMore();

        /**
         * Package-private, so outside this package instances come from Gson, from a Parcel or from
         * the outer config's default.
         */
        LayoutSpecificProperties() {
        }

        public LayoutCollapsedReadMore getLayoutCollapsedReadMore() {
            return layoutCollapsedReadMore;
        }

        public LayoutExpandedReadMore getLayoutExpandedReadMore() {
            return layoutExpandedReadMore;
        }

        /**
         * Both setters replace the nested object outright without a null check. A null value is
         * written to a Parcel as null and read back as null.
         */
        public void setLayoutCollapsedReadMore(LayoutCollapsedReadMore layoutCollapsedReadMore) {
            this.layoutCollapsedReadMore = layoutCollapsedReadMore;
        }

        public void setLayoutExpandedReadMore(LayoutExpandedReadMore layoutExpandedReadMore) {
            this.layoutExpandedReadMore = layoutExpandedReadMore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The collapsed entry is written before the expanded one, and the Parcel constructor
            // below reads them back in the same order.
            dest.writeParcelable(this.layoutCollapsedReadMore, flags);
            dest.writeParcelable(this.layoutExpandedReadMore, flags);
        }

        LayoutSpecificProperties(Parcel in) {
            this.layoutCollapsedReadMore = in.readParcelable(LayoutCollapsedReadMore.class.getClassLoader());
            this.layoutExpandedReadMore = in.readParcelable(LayoutExpandedReadMore.class.getClassLoader());
        }

        /**
         * Same shape as LayoutCollapsedReadMore but a separate type, so each layout's settings
         * deserialize and parcel on their own.
         */
        public static class LayoutExpandedReadMore implements Parcelable {

            public static final Creator<LayoutExpandedReadMore> CREATOR = new Creator<LayoutExpandedReadMore>() {
                @Override
                public LayoutExpandedReadMore createFromParcel(Parcel in) {
                    return new LayoutExpandedReadMore(in);
                }

                @Override
                public LayoutExpandedReadMore[] newArray(int size) {
                    return new LayoutExpandedReadMore[size];
                }
            };

            /**
             * Has no default, so it stays null when the JSON omits the key. writeString and
             * readString carry that null through a Parcel.
             */
            @SerializedName(ACTION_READ_MORE_TEXT_STRING_ID)
            private String actionReadMoreTextStringId;

            LayoutExpandedReadMore() {
            }

            public String getActionReadMoreTextStringId() {
                return actionReadMoreTextStringId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.actionReadMoreTextStringId);
            }

            LayoutExpandedReadMore(Parcel in) {
                this.actionReadMoreTextStringId = in.readString();
            }
        }

        public static class LayoutCollapsedReadMore implements Parcelable {

            public static final Creator<LayoutCollapsedReadMore> CREATOR = new Creator<LayoutCollapsedReadMore>() {
                @Override
                public LayoutCollapsedReadMore createFromParcel(Parcel in) {
                    return new LayoutCollapsedReadMore(in);
                }

                @Override
                public LayoutCollapsedReadMore[] newArray(int size) {
                    return new LayoutCollapsedReadMore[size];
                }
            };

            /**
             * As in LayoutExpandedReadMore, this is null unless the JSON supplies the key.
             */
            @SerializedName(ACTION_READ_MORE_TEXT_STRING_ID)
            private String actionReadMoreTextStringId;

            LayoutCollapsedReadMore() {
            }

            public String getActionReadMoreTextStringId() {
                return actionReadMoreTextStringId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.actionReadMoreTextStringId);
            }

            LayoutCollapsedReadMore(Parcel in) {
                this.actionReadMoreTextStringId = in.readString();
            }
        }
    }
}
