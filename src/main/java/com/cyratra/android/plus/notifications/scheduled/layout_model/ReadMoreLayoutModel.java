/*
 * Models the layout of a single-item read more notification. It resolves the preferred collapsed
 * and expanded keys from ReadMoreNotificationsLayoutConfig, records whether the read more feature
 * is enabled, and keeps the config's layout-specific properties. determineNotificationLayout fills
 * every field through private setters. getJsonObject then writes both layouts with their item
 * bounds, plus the collapsed and expanded specific configs converted by the shared Gson. The
 * feature flag is kept only for callers and is not written to the JSON.
 */
package com.cyratra.android.plus.notifications.scheduled.layout_model;

import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreNotificationsLayoutConfig;

public class ReadMoreLayoutModel extends AbstractNotificationsLayoutModel {
    private static final String TAG = ReadMoreLayoutModel.class.getSimpleName();
    private static final String LAYOUT_COLLAPSED_READ_MORE_STRING = "layout_collapsed_read_more";
    private static final String LAYOUT_EXPANDED_READ_MORE_STRING = "layout_expanded_read_more";
    /**
     * Each read more layout shows exactly one item, so its minimum and maximum are both 1.
     */
    private static final int MIN_ITEMS_COUNT = 1;
    private static final int MAX_ITEMS_COUNT = 1;

    /**
     * Dereferenced by getJsonObject, so it must be set, as determineNotificationLayout does,
     * before the model is serialised.
     */
    private ReadMoreNotificationsLayoutConfig.LayoutSpecificProperties layoutSpecificConfigs;
    private boolean isReadMoreFeatureEnabled;

    private CollapsedLayout collapsedLayout;

    /**
     * Collapsed read more layouts with one constant, whose key and 1-to-1 bounds are fixed in the
     * constructor.
     */
    public enum CollapsedLayout {
        ReadMoreCollapsed(LAYOUT_COLLAPSED_READ_MORE_STRING);

        private final String layoutStringKey;

        private final int minNumberOfItems;

        private final int maxNumberOfItems;

        CollapsedLayout(final String layoutStringKey) {
            this.layoutStringKey = layoutStringKey;
            this.minNumberOfItems = MIN_ITEMS_COUNT;
            this.maxNumberOfItems = MAX_ITEMS_COUNT;
        }

        static CollapsedLayout getDefaultLayout() {
            return ReadMoreCollapsed;
        }

        /**
         * An unknown or null key is logged and falls back to ReadMoreCollapsed, so callers always
         * get a constant.
         */
        static CollapsedLayout parseLayout(String layoutKey) {
            if (LAYOUT_COLLAPSED_READ_MORE_STRING.equals(layoutKey)) {
                return ReadMoreCollapsed;
            }
            Log.e(TAG, "parseLayout: unknown Collapsed layout key. Using default");
            return getDefaultLayout();
        }

        /**
         * Produces {layout, minNumberOfItems, maxNumberOfItems}, for example
         * layout_collapsed_read_more with 1 and 1.
         */
        @NonNull
        JsonElement getJsonObject() {
            final JsonObject collapsedLayoutObject = new JsonObject();
            collapsedLayoutObject.addProperty(LAYOUT, this.layoutStringKey);
            collapsedLayoutObject.addProperty(MIN_NUMBER_OF_ITEMS, this.minNumberOfItems);
            collapsedLayoutObject.addProperty(MAX_NUMBER_OF_ITEMS, this.maxNumberOfItems);
            return collapsedLayoutObject;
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

    private ExpandedLayout expandedLayout;

    /**
     * Expanded counterpart of CollapsedLayout, with one constant and the same 1-to-1 item bounds.
     */
    public enum ExpandedLayout {
        ReadMoreExpanded(LAYOUT_EXPANDED_READ_MORE_STRING);

        private final String layoutStringKey;

        private final int minNumberOfItems;

        private final int maxNumberOfItems;

        ExpandedLayout(final String layoutStringKey) {
            this.layoutStringKey = layoutStringKey;
            this.minNumberOfItems = MIN_ITEMS_COUNT;
            this.maxNumberOfItems = MAX_ITEMS_COUNT;
        }

        static ExpandedLayout getDefaultLayout() {
            return ReadMoreExpanded;
        }

        /**
         * An unknown or null key is logged and falls back to ReadMoreExpanded.
         */
        static ExpandedLayout parseLayout(String layoutKey) {
            if (LAYOUT_EXPANDED_READ_MORE_STRING.equals(layoutKey)) {
                return ReadMoreExpanded;
            }
            Log.e(TAG, "parseLayout: unknown Expanded layout key. Using default");
            return getDefaultLayout();
        }

        @NonNull
        JsonElement getJsonObject() {
            final JsonObject expandedLayoutObject = new JsonObject();
            expandedLayoutObject.addProperty(LAYOUT, this.layoutStringKey);
            expandedLayoutObject.addProperty(MIN_NUMBER_OF_ITEMS, this.minNumberOfItems);
            expandedLayoutObject.addProperty(MAX_NUMBER_OF_ITEMS, this.maxNumberOfItems);
            return expandedLayoutObject;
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

    /**
     * Rejects counts below 1. It then stores the configs and the flag, parses both preferred keys,
     * and checks the parsed layouts against itemsCount.
     */
    public static ReadMoreLayoutModel determineNotificationLayout(@NonNull ReadMoreNotificationsLayoutConfig preferredLayouts,
                                                                  @IntRange(from = 1) int itemsCount,
                                                                  final boolean isReadMoreFeatureEnabled) {
        if (itemsCount < 1) throw new IllegalArgumentException("Item count must be greater than 0");
        final ReadMoreLayoutModel model = new ReadMoreLayoutModel();

        model.setLayoutSpecificConfigs(preferredLayouts.getLayoutSpecificProperties());

        model.setReadMoreFeatureEnabled(isReadMoreFeatureEnabled);

        CollapsedLayout collapsedLayout = CollapsedLayout.parseLayout(preferredLayouts.getPreferredCollapsedReadMoreLayout());
        ExpandedLayout expandedLayout  = ExpandedLayout.parseLayout(preferredLayouts.getPreferredExpandedReadMoreLayout());

        // If either parsed layout needs more items than are available, both layouts are replaced
        // by the defaults together. For example, itemsCount 1 against minimums of 1 fails the
        // test, so the parsed layouts are kept.
        if (collapsedLayout.getMinNumberOfItems() > itemsCount || expandedLayout.getMinNumberOfItems() > itemsCount) {
            model.setCollapsedLayout(CollapsedLayout.getDefaultLayout());
            model.setExpandedLayout(ExpandedLayout.getDefaultLayout());
        } else {
            model.setCollapsedLayout(collapsedLayout);
            model.setExpandedLayout(expandedLayout);
        }

        return model;
    }

    private void setCollapsedLayout(CollapsedLayout collapsedLayout) {
        this.collapsedLayout = collapsedLayout;
    }

    private void setExpandedLayout(ExpandedLayout expandedLayout) {
        this.expandedLayout = expandedLayout;
    }

    private void setLayoutSpecificConfigs(ReadMoreNotificationsLayoutConfig.LayoutSpecificProperties layoutSpecificProperties) {
        this.layoutSpecificConfigs = layoutSpecificProperties;
    }

    private void setReadMoreFeatureEnabled(boolean isReadMoreFeatureEnabled) {
        this.isReadMoreFeatureEnabled = isReadMoreFeatureEnabled;
    }

    public CollapsedLayout getCollapsedLayout() {
        return collapsedLayout;
    }

    public ExpandedLayout getExpandedLayout() {
        return expandedLayout;
    }

    /**
     * Dereferences both layouts and layoutSpecificConfigs, so determineNotificationLayout must
     * have run first. The collapsed and expanded read more configs become Gson JSON trees under
     * their own keys, and a null config becomes JsonNull.
     */
    @NonNull
    @Override
    JsonElement getJsonObject() {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.add(COLLAPSED_LAYOUT, collapsedLayout.getJsonObject());
        jsonObject.add(EXPANDED_LAYOUT, expandedLayout.getJsonObject());
        jsonObject.add(COLLAPSE_LAYOUT_SPECIFIC_CONFIG, this.gson.toJsonTree(getLayoutSpecificConfigs().getLayoutCollapsedReadMore()));
        jsonObject.add(EXPANDED_LAYOUT_SPECIFIC_CONFIG, this.gson.toJsonTree(getLayoutSpecificConfigs().getLayoutExpandedReadMore()));
        return jsonObject;
    }

    public ReadMoreNotificationsLayoutConfig.LayoutSpecificProperties getLayoutSpecificConfigs() {
        return layoutSpecificConfigs;
    }

    /**
     * Set from the factory argument and only reported back; no layout choice or JSON output in
     * this class depends on it.
     */
    public boolean isReadMoreFeatureEnabled() {
        return isReadMoreFeatureEnabled;
    }
}
