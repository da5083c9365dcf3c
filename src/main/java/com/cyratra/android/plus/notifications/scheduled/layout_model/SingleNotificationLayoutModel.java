/*
 * Turns the scheduled-notification config for a single-item notification into a layout model with
 * a trending part and a sponsored part, and serializes the chosen layouts to JSON.
 * determineNotificationLayout checks the item count, reads the two sub-configs and hands each to
 * determineTrendingLayout or determineSponsoredLayout. Those store the layout-specific properties
 * and map the preferred collapsed and expanded key strings to enum constants, logging an error and
 * using the enum's default for unknown keys. getJsonObject then nests each sub-model's JSON, and
 * each enum contributes its key plus min and max item counts, which are always 1. Fields are
 * filled only by the determine methods, and getJsonObject dereferences them without null checks.
 */
package com.cyratra.android.plus.notifications.scheduled.layout_model;

import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;

/**
 * An instance made with the implicit no-arg constructor instead of determineNotificationLayout has
 * both sub-models null, so getJsonObject would throw NullPointerException on it.
 */
public class SingleNotificationLayoutModel extends AbstractNotificationsLayoutModel {
    /**
     * JSON member names under which getJsonObject nests the two sub-model objects.
     */
    private static final String TRENDING_NOTIFICATION_LAYOUT_MODEL = "trendingNotificationLayoutModel";
    private static final String SPONSORED_NOTIFICATION_LAYOUT_MODEL = "sponsoredNotificationLayoutModel";
    private TrendingNotificationLayoutModel trendingNotificationLayoutModel;
    private SponsoredNotificationLayoutModel sponsoredNotificationLayoutModel;
    private static final String TAG = SingleNotificationLayoutModel.class.getSimpleName();

    /**
     * MAX_ITEMS_COUNT equals this value, so every layout enum below reports minNumberOfItems 1 and
     * maxNumberOfItems 1.
     */
    private static final int MIN_ITEMS_COUNT = 1;
    private static final int MAX_ITEMS_COUNT = MIN_ITEMS_COUNT;

    /**
     * itemCount only gates the call: any value from 1 up yields the same model, because nothing
     * below reads it.
     */
    public static SingleNotificationLayoutModel determineNotificationLayout(@NonNull ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout singleItemLayout, @IntRange(from = 1) int itemCount) {
        // Example: itemCount 0 is below 1 and throws IllegalArgumentException, while itemCount 1
        // or 5 passes through unchanged.
        if (itemCount < MIN_ITEMS_COUNT) {
            throw new IllegalArgumentException("Item count must be greater than 0");
        }
        // Both sub-configs are read up front; if either getter returns null, the determine calls
        // below throw NullPointerException when they read its properties.
        final ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout trendingLayout = singleItemLayout.getTrendingNotificationsLayout();
        final ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.SponsoredNotificationsLayout sponsoredLayout = singleItemLayout.getSponsoredNotificationsLayout();
        SingleNotificationLayoutModel singleNotificationLayoutModel = new SingleNotificationLayoutModel();
        // Each sub-model gets its layout-specific properties and the preferred collapsed and
        // expanded keys; unrecognised keys become the enum defaults rather than failing.
        TrendingNotificationLayoutModel trendingNotificationLayoutModel = TrendingNotificationLayoutModel.determineTrendingLayout(trendingLayout.getLayoutSpecificProperties(), trendingLayout.getPreferredCollapsedTrendingLayout(), trendingLayout.getPreferredExpandedTrendingLayout());
        SponsoredNotificationLayoutModel sponsoredNotificationLayoutModel = SponsoredNotificationLayoutModel.determineSponsoredLayout(sponsoredLayout.getLayoutSpecificProperties(), sponsoredLayout.getPreferredCollapsedSponsoredLayout(), sponsoredLayout.getPreferredExpandedSponsoredLayout());
        // The setters are private, so this factory is the only code in this class that fills the
        // two sub-model fields.
        singleNotificationLayoutModel.setTrendingNotificationLayoutModel(trendingNotificationLayoutModel);
        singleNotificationLayoutModel.setSponsoredNotificationLayoutModel(sponsoredNotificationLayoutModel);
        return singleNotificationLayoutModel;
    }


    private void setSponsoredNotificationLayoutModel(SponsoredNotificationLayoutModel sponsoredNotificationLayoutModel) {
        this.sponsoredNotificationLayoutModel = sponsoredNotificationLayoutModel;
    }

    private void setTrendingNotificationLayoutModel(TrendingNotificationLayoutModel trendingNotificationLayoutModel) {
        this.trendingNotificationLayoutModel = trendingNotificationLayoutModel;
    }

    @NonNull
    @Override
    JsonElement getJsonObject() {
        final JsonObject jsonObject = new JsonObject();
        // Resulting shape: {"trendingNotificationLayoutModel": {...},
        // "sponsoredNotificationLayoutModel": {...}}, each value produced by the sub-model's own
        // getJsonObject.
        jsonObject.add(TRENDING_NOTIFICATION_LAYOUT_MODEL, trendingNotificationLayoutModel.getJsonObject());
        jsonObject.add(SPONSORED_NOTIFICATION_LAYOUT_MODEL, sponsoredNotificationLayoutModel.getJsonObject());
        return jsonObject;
    }

    public SponsoredNotificationLayoutModel getSponsoredNotificationLayoutModel() {
        return sponsoredNotificationLayoutModel;
    }

    public TrendingNotificationLayoutModel getTrendingNotificationLayoutModel() {
        return trendingNotificationLayoutModel;
    }

    /**
     * Holds the chosen trending collapsed and expanded layouts plus the properties object; unlike
     * the sponsored model, its JSON also carries the per-layout config that matches the chosen
     * layouts.
     */
    public static class TrendingNotificationLayoutModel extends AbstractNotificationsLayoutModel {
        private TrendingCollapsedLayout trendingCollapsedLayout;
        private TrendingExpandedLayout trendingExpandedLayout;

        /**
         * These keys are what parseLayout matches against config strings, and they are written
         * back out as the "layout" value in each enum's JSON.
         */
        private static final String LAYOUT_COLLAPSED_SINGLE_DEFAULT_STRING = "layout_collapsed_single_default";
        private static final String LAYOUT_EXPANDED_SINGLE_DEFAULT_STRING = "layout_expanded_single_default";
        private static final String LAYOUT_COLLAPSED_SINGLE_ITEM_V1_STRING = "layout_collapsed_single_item_v1";
        private static final String LAYOUT_COLLAPSED_SINGLE_ITEM_V2_STRING = "layout_collapsed_single_item_v2";
        private static final String TEST_LAYOUT_COLLAPSED_INVALID = "test_layout_collapsed_invalid";

        /**
         * Source object from which getCollapseLayoutSpecificConfig and getJsonObject pick the
         * per-layout parcelable that matches the chosen enum.
         */
        private ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties trendingLayoutSpecificProperties;

        /**
         * Properties are stored before the keys are parsed; both parse calls return a constant for
         * any non-null key, so the model never holds a null layout after this. A null
         * collapsedLayoutKey throws NullPointerException in the String switch, whereas a null
         * expandedLayoutKey only logs and yields the default.
         */
        public static TrendingNotificationLayoutModel determineTrendingLayout(@NonNull ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties trendingLayoutSpecificProperties, @NonNull String collapsedLayoutKey, @NonNull String expandedLayoutKey) {
            TrendingNotificationLayoutModel trendingNotificationLayoutModel = new TrendingNotificationLayoutModel();
            trendingNotificationLayoutModel.setTrendingLayoutSpecificProperties(trendingLayoutSpecificProperties);
            TrendingCollapsedLayout collapsed = TrendingCollapsedLayout.parseLayout(collapsedLayoutKey);
            TrendingExpandedLayout expanded = TrendingExpandedLayout.parseLayout(expandedLayoutKey);
            trendingNotificationLayoutModel.setTrendingCollapsedLayout(collapsed);
            trendingNotificationLayoutModel.setTrendingExpandedLayout(expanded);

            return trendingNotificationLayoutModel;
        }

        /**
         * Selects the properties getter that matches the collapsed layout. SingleTestInvalid has
         * no matching getter and falls to the default branch, returning null. The switch throws
         * NullPointerException if trendingCollapsedLayout was never set.
         */
        @Nullable
        private Parcelable getCollapseLayoutSpecificConfig() {
            Parcelable collapseLayoutSpecificConfig;
            switch (trendingCollapsedLayout) {
                case SingleDefault:
                    collapseLayoutSpecificConfig = trendingLayoutSpecificProperties.getLayoutCollapsedSingleDefault();
                    break;
                case SingleItemV1:
                    collapseLayoutSpecificConfig = trendingLayoutSpecificProperties.getLayoutCollapsedSingleItemV1();
                    break;
                case SingleItemV2:
                    collapseLayoutSpecificConfig = trendingLayoutSpecificProperties.getLayoutCollapsedSingleItemV2();
                    break;
                default:
                    collapseLayoutSpecificConfig = null;
            }
            return collapseLayoutSpecificConfig;
        }

        @NonNull
        @Override
        JsonElement getJsonObject() {
            final JsonObject jsonObject = new JsonObject();
            // Member names here are literals, while the sponsored model uses named constants for
            // its own keys.
            final JsonElement collapsedLayout = trendingCollapsedLayout.getJsonObject();
            jsonObject.add("collapsedLayout", collapsedLayout);
            final JsonElement expandedLayout = trendingExpandedLayout.getJsonObject();
            jsonObject.add("expandedLayout", expandedLayout);

            // The collapse config is added only when non-null. For example, SingleTestInvalid
            // yields JSON with just collapsedLayout, expandedLayout and
            // expandedLayoutSpecificConfig.
            final Parcelable parcelable = getCollapseLayoutSpecificConfig();
            if (parcelable != null) {
                jsonObject.add("collapseLayoutSpecificConfig", gson.toJsonTree(parcelable));
            }
            // The expanded config is always read from getLayoutExpandedSingleDefault, because
            // SingleDefault is the only expanded layout. Unlike the collapse config it is added
            // even when null, and Gson then writes a JSON null instead of omitting the member.
            jsonObject.add("expandedLayoutSpecificConfig", gson.toJsonTree(trendingLayoutSpecificProperties.getLayoutExpandedSingleDefault()));
            return jsonObject;
        }

        public TrendingCollapsedLayout getTrendingCollapsedLayout() {
            return trendingCollapsedLayout;
        }

        public TrendingExpandedLayout getTrendingExpandedLayout() {
            return trendingExpandedLayout;
        }

        public ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties getTrendingLayoutSpecificProperties() {
            return trendingLayoutSpecificProperties;
        }

        /**
         * Package-private setter used by determineTrendingLayout; calling it afterwards changes
         * which parcelable getCollapseLayoutSpecificConfig selects.
         */
        void setTrendingCollapsedLayout(TrendingCollapsedLayout trendingCollapsedLayout) {
            this.trendingCollapsedLayout = trendingCollapsedLayout;
        }

        public void setTrendingExpandedLayout(TrendingExpandedLayout trendingExpandedLayout) {
            this.trendingExpandedLayout = trendingExpandedLayout;
        }

        void setTrendingLayoutSpecificProperties(ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties trendingLayoutSpecificProperties) {
            this.trendingLayoutSpecificProperties = trendingLayoutSpecificProperties;
        }


        /**
         * Only one expanded layout exists, so any config key parses to SingleDefault; the parse
         * step only adds the error log for unexpected keys.
         */
        public enum TrendingExpandedLayout {
            SingleDefault(LAYOUT_EXPANDED_SINGLE_DEFAULT_STRING);

            private final String layoutStringKey;
            private final int minNumberOfItems;
            private final int maxNumberOfItems;

            /**
             * Every constant takes the class-wide 1 and 1 bounds; no constant can declare its own
             * range through this constructor.
             */
            TrendingExpandedLayout(String layoutStringKey) {
                this.layoutStringKey = layoutStringKey;
                this.minNumberOfItems = MIN_ITEMS_COUNT;
                this.maxNumberOfItems = MAX_ITEMS_COUNT;
            }

            static TrendingExpandedLayout getDefaultLayout() {
                return SingleDefault;
            }

            /**
             * The comparison runs equals on the constant, so a null key does not throw. Example:
             * "layout_expanded_single_default" returns SingleDefault silently, while null or
             * "layout_collapsed_single_default" logs an error and still returns SingleDefault.
             */
            static TrendingExpandedLayout parseLayout(String layoutStringKey) {
                if (LAYOUT_EXPANDED_SINGLE_DEFAULT_STRING.equals(layoutStringKey)) {
                    return SingleDefault;
                }
                Log.e(TAG, "parseLayout: unknown Expanded layout key. Using default");
                return getDefaultLayout();
            }

            /**
             * Example output:
             * {"layout":"layout_expanded_single_default","minNumberOfItems":1,"maxNumberOfItems":1}.
             */
            @NonNull
            JsonElement getJsonObject() {
                JsonObject layoutObject = new JsonObject();
                layoutObject.addProperty("layout", layoutStringKey);
                layoutObject.addProperty("minNumberOfItems", minNumberOfItems);
                layoutObject.addProperty("maxNumberOfItems", maxNumberOfItems);
                return layoutObject;
            }

            public String getLayoutStringKey() {
                return layoutStringKey;
            }

            int getMaxNumberOfItems() {
                return maxNumberOfItems;
            }

            int getMinNumberOfItems() {
                return minNumberOfItems;
            }

            /**
             * Returns the config key instead of the constant name, so string concatenation and
             * logging show the same value that parseLayout accepts.
             */
            @NonNull
            @Override
            public String toString() {
                return getLayoutStringKey();
            }
        }

        /**
         * Four collapsed layouts. SingleTestInvalid parses like the others, but
         * getCollapseLayoutSpecificConfig has no properties getter for it and returns null.
         */
        public enum TrendingCollapsedLayout {
            SingleDefault(LAYOUT_COLLAPSED_SINGLE_DEFAULT_STRING),
            SingleItemV1(LAYOUT_COLLAPSED_SINGLE_ITEM_V1_STRING),
            SingleItemV2(LAYOUT_COLLAPSED_SINGLE_ITEM_V2_STRING),
            SingleTestInvalid(TEST_LAYOUT_COLLAPSED_INVALID);

            private final String layoutStringKey;
            private final int minNumberOfItems;
            private final int maxNumberOfItems;

            TrendingCollapsedLayout(String layoutStringKey) {
                this.layoutStringKey = layoutStringKey;
                this.minNumberOfItems = MIN_ITEMS_COUNT;
                this.maxNumberOfItems = MAX_ITEMS_COUNT;
            }

            static TrendingCollapsedLayout getDefaultLayout() {
                return SingleDefault;
            }

            /**
             * A String switch calls hashCode on the key, so a null key throws NullPointerException
             * here instead of reaching the default branch.
             */
            static TrendingCollapsedLayout parseLayout(String layoutStringKey) {
                switch (layoutStringKey) {
                    case LAYOUT_COLLAPSED_SINGLE_DEFAULT_STRING:
                        return SingleDefault;
                    case LAYOUT_COLLAPSED_SINGLE_ITEM_V1_STRING:
                        return SingleItemV1;
                    case LAYOUT_COLLAPSED_SINGLE_ITEM_V2_STRING:
                        return SingleItemV2;
                    case TEST_LAYOUT_COLLAPSED_INVALID:
                        return SingleTestInvalid;
                    default:
                        // The default branch has no return; control leaves the switch and reaches
                        // the getDefaultLayout return below. Example:
                        // "layout_collapsed_single_item_v3" logs and yields SingleDefault.
                        Log.e(TAG, "parseLayout: unknown Collapsed layout key. Using default");
                }
                return getDefaultLayout();
            }

            @NonNull
            JsonElement getJsonObject() {
                // Same three members as the expanded enum's JSON, so consumers can read collapsed
                // and expanded layouts with one shape.
                final JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("layout", layoutStringKey);
                jsonObject.addProperty("minNumberOfItems", minNumberOfItems);
                jsonObject.addProperty("maxNumberOfItems", maxNumberOfItems);
                return jsonObject;
            }

            public String getLayoutStringKey() {
                return layoutStringKey;
            }

            int getMaxNumberOfItems() {
                return maxNumberOfItems;
            }

            int getMinNumberOfItems() {
                return minNumberOfItems;
            }

            @NonNull
            @Override
            public String toString() {
                return getLayoutStringKey();
            }
        }
    }

    /**
     * Same collapsed/expanded parsing as the trending model but with seven choices each, and its
     * JSON carries only the two layouts, with no per-layout config.
     */
    public static class SponsoredNotificationLayoutModel extends AbstractNotificationsLayoutModel {
        /**
         * Member names for the collapsed and expanded layout objects inside this model's JSON.
         */
        private static final String SPONSORED_COLLAPSED_LAYOUT = "sponsoredCollapsedLayout";
        private static final String SPONSORED_EXPANDED_LAYOUT = "sponsoredExpandedLayout";
        /**
         * The two default keys are public, while the numbered variants are private and reachable
         * only through parseLayout and getLayoutStringKey.
         */
        public static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_DEFAULT = "layout_sponsored_content_collapsed_default";
        private static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_1 = "layout_sponsored_content_collapsed_1";
        private static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_2 = "layout_sponsored_content_collapsed_2";
        private static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_3 = "layout_sponsored_content_collapsed_3";
        private static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_4 = "layout_sponsored_content_collapsed_4";
        private static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_5 = "layout_sponsored_content_collapsed_5";
        private static final String LAYOUT_SPONSORED_CONTENT_COLLAPSED_6 = "layout_sponsored_content_collapsed_6";
        public static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_DEFAULT = "layout_sponsored_content_expanded_default";
        private static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_1 = "layout_sponsored_content_expanded_1";
        private static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_2 = "layout_sponsored_content_expanded_2";
        private static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_3 = "layout_sponsored_content_expanded_3";
        private static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_4 = "layout_sponsored_content_expanded_4";
        private static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_5 = "layout_sponsored_content_expanded_5";
        private static final String LAYOUT_SPONSORED_CONTENT_EXPANDED_6 = "layout_sponsored_content_expanded_6";
        private SponsoredCollapsedLayout sponsoredCollapsedLayout;
        private SponsoredExpandedLayout sponsoredExpandedLayout;
        /**
         * Exposed through getSponsoredLayoutSpecificProperties; getJsonObject does not include it
         * in the serialized output.
         */
        private ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.SponsoredNotificationsLayout.LayoutSpecificProperties sponsoredLayoutSpecificProperties;

        /**
         * Stores the properties, then parses both keys; any unknown non-null key yields the
         * matching default constant, so both layout fields are non-null afterwards.
         */
        public static SponsoredNotificationLayoutModel determineSponsoredLayout(@NonNull ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.SponsoredNotificationsLayout.LayoutSpecificProperties sponsoredLayoutSpecificProperties, @NonNull String collapsedLayoutKey, @NonNull String expandedLayoutKey) {
            SponsoredNotificationLayoutModel sponsoredNotificationLayoutModel = new SponsoredNotificationLayoutModel();
            sponsoredNotificationLayoutModel.setSponsoredLayoutSpecificProperties(sponsoredLayoutSpecificProperties);
            SponsoredCollapsedLayout collapsed = SponsoredCollapsedLayout.parseLayout(collapsedLayoutKey);
            SponsoredExpandedLayout expanded = SponsoredExpandedLayout.parseLayout(expandedLayoutKey);
            sponsoredNotificationLayoutModel.setSponsoredCollapsedLayout(collapsed);
            sponsoredNotificationLayoutModel.setSponsoredExpandedLayout(expanded);

            return sponsoredNotificationLayoutModel;
        }


        @NonNull
        @Override
        JsonElement getJsonObject() {
            // Example output:
            // {"sponsoredCollapsedLayout":{"layout":...,"minNumberOfItems":1,"maxNumberOfItems":1},"sponsoredExpandedLayout":{...}}.
            // Throws NullPointerException if either layout was never set.
            final JsonObject jsonObject = new JsonObject();
            final JsonElement collapsedLayout = sponsoredCollapsedLayout.getJsonObject();
            jsonObject.add(SPONSORED_COLLAPSED_LAYOUT, collapsedLayout);
            final JsonElement expandedLayout = sponsoredExpandedLayout.getJsonObject();
            jsonObject.add(SPONSORED_EXPANDED_LAYOUT, expandedLayout);
            return jsonObject;
        }

        public SponsoredCollapsedLayout getSponsoredCollapsedLayout() {
            return sponsoredCollapsedLayout;
        }

        public SponsoredExpandedLayout getSponsoredExpandedLayout() {
            return sponsoredExpandedLayout;
        }

        public ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.SponsoredNotificationsLayout.LayoutSpecificProperties getSponsoredLayoutSpecificProperties() {
            return sponsoredLayoutSpecificProperties;
        }

        /**
         * Package-private setters called only from determineSponsoredLayout in this class.
         */
        void setSponsoredCollapsedLayout(SponsoredCollapsedLayout sponsoredCollapsedLayout) {
            this.sponsoredCollapsedLayout = sponsoredCollapsedLayout;
        }

        void setSponsoredExpandedLayout(SponsoredExpandedLayout sponsoredExpandedLayout) {
            this.sponsoredExpandedLayout = sponsoredExpandedLayout;
        }

        void setSponsoredLayoutSpecificProperties(ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.SponsoredNotificationsLayout.LayoutSpecificProperties sponsoredLayoutSpecificProperties) {
            this.sponsoredLayoutSpecificProperties = sponsoredLayoutSpecificProperties;
        }

        /**
         * Seven collapsed layouts, each mapped one-to-one to a key constant, all with the same 1
         * to 1 item range.
         */
        public enum SponsoredCollapsedLayout {
            SponsoredCollapsedLayoutDefault(LAYOUT_SPONSORED_CONTENT_COLLAPSED_DEFAULT),
            SponsoredCollapsedLayout_1(LAYOUT_SPONSORED_CONTENT_COLLAPSED_1),
            SponsoredCollapsedLayout_2(LAYOUT_SPONSORED_CONTENT_COLLAPSED_2),
            SponsoredCollapsedLayout_3(LAYOUT_SPONSORED_CONTENT_COLLAPSED_3),
            SponsoredCollapsedLayout_4(LAYOUT_SPONSORED_CONTENT_COLLAPSED_4),
            SponsoredCollapsedLayout_5(LAYOUT_SPONSORED_CONTENT_COLLAPSED_5),
            SponsoredCollapsedLayout_6(LAYOUT_SPONSORED_CONTENT_COLLAPSED_6);

            private final String layoutStringKey;
            private final int minNumberOfItems;
            private final int maxNumberOfItems;

            SponsoredCollapsedLayout(String layoutStringKey) {
                this.layoutStringKey = layoutStringKey;
                this.minNumberOfItems = MIN_ITEMS_COUNT;
                this.maxNumberOfItems = MAX_ITEMS_COUNT;
            }

            static SponsoredCollapsedLayout getDefault() {
                return SponsoredCollapsedLayoutDefault;
            }

            static SponsoredCollapsedLayout parseLayout(@NonNull String layoutStringKey) {
                switch (layoutStringKey) {
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_1:
                        return SponsoredCollapsedLayout_1;
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_2:
                        return SponsoredCollapsedLayout_2;
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_3:
                        return SponsoredCollapsedLayout_3;
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_4:
                        return SponsoredCollapsedLayout_4;
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_5:
                        return SponsoredCollapsedLayout_5;
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_6:
                        return SponsoredCollapsedLayout_6;
                    case LAYOUT_SPONSORED_CONTENT_COLLAPSED_DEFAULT:
                        return SponsoredCollapsedLayoutDefault;
                    default:
                        // Falls out of the switch to the getDefault return, giving
                        // SponsoredCollapsedLayoutDefault for any unmatched key.
                        Log.e(TAG, "parseLayout: unknown Collapsed layout key. Using default");
                }
                return getDefault();
            }

            /**
             * JSON shape matches the trending enums: layout key plus minNumberOfItems and
             * maxNumberOfItems, both 1.
             */
            @NonNull
            JsonElement getJsonObject() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("layout", layoutStringKey);
                jsonObject.addProperty("minNumberOfItems", minNumberOfItems);
                jsonObject.addProperty("maxNumberOfItems", maxNumberOfItems);
                return jsonObject;
            }

            public String getLayoutStringKey() {
                return layoutStringKey;
            }

            int getMaxNumberOfItems() {
                return maxNumberOfItems;
            }

            int getMinNumberOfItems() {
                return minNumberOfItems;
            }

            /**
             * Returning the key keeps toString consistent with parseLayout, so toString followed
             * by parseLayout gives back the same constant.
             */
            @NonNull
            @Override
            public String toString() {
                return getLayoutStringKey();
            }
        }

        /**
         * Seven expanded layouts mirroring the collapsed set; the collapsed and expanded choices
         * are parsed independently, so any pairing of the two is possible.
         */
        public enum SponsoredExpandedLayout {
            SponsoredExpandedLayoutDefault(LAYOUT_SPONSORED_CONTENT_EXPANDED_DEFAULT),
            SponsoredExpandedLayout_1(LAYOUT_SPONSORED_CONTENT_EXPANDED_1),
            SponsoredExpandedLayout_2(LAYOUT_SPONSORED_CONTENT_EXPANDED_2),
            SponsoredExpandedLayout_3(LAYOUT_SPONSORED_CONTENT_EXPANDED_3),
            SponsoredExpandedLayout_4(LAYOUT_SPONSORED_CONTENT_EXPANDED_4),
            SponsoredExpandedLayout_5(LAYOUT_SPONSORED_CONTENT_EXPANDED_5),
            SponsoredExpandedLayout_6(LAYOUT_SPONSORED_CONTENT_EXPANDED_6);

            private final String layoutStringKey;
            private final int minNumberOfItems;
            private final int maxNumberOfItems;

            SponsoredExpandedLayout(String layoutStringKey) {
                this.layoutStringKey = layoutStringKey;
                this.minNumberOfItems = MIN_ITEMS_COUNT;
                this.maxNumberOfItems = MAX_ITEMS_COUNT;
            }

            static SponsoredExpandedLayout getDefault() {
                return SponsoredExpandedLayoutDefault;
            }

            /**
             * Exact match against the seven expanded keys; a collapsed key such as
             * "layout_sponsored_content_collapsed_2" does not match here and yields
             * SponsoredExpandedLayoutDefault.
             */
            static SponsoredExpandedLayout parseLayout(@NonNull String layoutStringKey) {
                switch (layoutStringKey) {
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_1:
                        return SponsoredExpandedLayout_1;
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_2:
                        return SponsoredExpandedLayout_2;
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_3:
                        return SponsoredExpandedLayout_3;
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_4:
                        return SponsoredExpandedLayout_4;
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_5:
                        return SponsoredExpandedLayout_5;
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_6:
                        return SponsoredExpandedLayout_6;
                    case LAYOUT_SPONSORED_CONTENT_EXPANDED_DEFAULT:
                        return SponsoredExpandedLayoutDefault;
                    default:
                        // Falls out of the switch to the getDefault return below, so the result is
                        // never null for a non-null key.
                        Log.e(TAG, "parseLayout: unknown Collapsed layout key. Using default");
                }
                return getDefault();
            }

            /**
             * Same three-member object as the other enums, nested by the sponsored model's
             * getJsonObject under "sponsoredExpandedLayout".
             */
            @NonNull
            JsonElement getJsonObject() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("layout", layoutStringKey);
                jsonObject.addProperty("minNumberOfItems", minNumberOfItems);
                jsonObject.addProperty("maxNumberOfItems", maxNumberOfItems);
                return jsonObject;
            }

            public String getLayoutStringKey() {
                return layoutStringKey;
            }

            int getMaxNumberOfItems() {
                return maxNumberOfItems;
            }

            int getMinNumberOfItems() {
                return minNumberOfItems;
            }

            /**
             * Returns the config key so logs and string use show the value accepted by
             * parseLayout, not the Java constant name.
             */
            @NonNull
            @Override
            public String toString() {
                return getLayoutStringKey();
            }
        }
    }
}
