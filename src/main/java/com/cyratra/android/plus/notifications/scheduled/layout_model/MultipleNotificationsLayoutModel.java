/*
 * Models the layout of a notification that shows several items. It resolves the preferred
 * collapsed and expanded layout keys from the multiple-item config into enum constants, which
 * carry their own item-count bounds. determineNotificationsLayout fills the model through the
 * private setters and passes the layout-specific properties through unchanged. getJsonObject and
 * isEnoughItems read both layouts, so they rely on that method having set them. isEnoughItems lets
 * callers check an item count against both layouts' minimums.
 */
package com.cyratra.android.plus.notifications.scheduled.layout_model;

import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;

public class MultipleNotificationsLayoutModel extends AbstractNotificationsLayoutModel {
    private static final String TAG = MultipleNotificationsLayoutModel.class.getSimpleName();
    private static final String LAYOUT_COLLAPSED_MULTIPLE_THUMBNAILS_STRING = "layout_collapsed_multiple_thumbnails";
    private static final String LAYOUT_EXPANDED_MULTIPLE_THUMBNAILS_STRING = "layout_expanded_multiple_thumbnails";
    /**
     * Bounds baked into each enum constant: the collapsed view holds 2 to 3 items and the expanded
     * view 2 to 6.
     */
    private static final int MIN_ITEMS_COUNT_COLLAPSED = 2;
    private static final int MAX_ITEMS_COUNT_COLLAPSED = 3;
    private static final int MIN_ITEMS_COUNT_EXPANDED = 2;
    private static final int MAX_ITEMS_COUNT_EXPANDED = 6;

    /**
     * Copied from the config as is and exposed through the getter; it is not written into this
     * model's JSON.
     */
    private ScheduledNotificationsConfig.ScheduledNotificationsLayout.MultipleItemNotificationsLayout.LayoutSpecificProperties layoutSpecificProperties;
    private MultipleCollapsedLayout multipleCollapsedLayout;
    /**
     * Collapsed layouts with a single constant. Its key and its item bounds of 2 and 3 are fixed
     * by the constructor from the class constants.
     */
    public enum MultipleCollapsedLayout {
        MultipleThumbnails(LAYOUT_COLLAPSED_MULTIPLE_THUMBNAILS_STRING);

        private final String layoutStringKey;

        private final int maxNumberOfItems;

        private final int minNumberOfItems;

        MultipleCollapsedLayout(final String layoutStringKey) {
            this.layoutStringKey = layoutStringKey;
            this.minNumberOfItems = MIN_ITEMS_COUNT_COLLAPSED;
            this.maxNumberOfItems = MAX_ITEMS_COUNT_COLLAPSED;
        }

        static MultipleCollapsedLayout getDefaultLayout() {
            return MultipleThumbnails;
        }

        /**
         * Maps a configured key to a constant. A null key or any unmatched string is logged and
         * falls back to MultipleThumbnails, so the result is never null.
         */
        static MultipleCollapsedLayout parseLayout(String layoutKey) {
            if (LAYOUT_COLLAPSED_MULTIPLE_THUMBNAILS_STRING.equals(layoutKey)) {
                return MultipleThumbnails;
            }
            Log.e(TAG, "parseLayout: unknown Collapsed layout key. Using default");
            return getDefaultLayout();
        }

        /**
         * Produces {layout, minNumberOfItems, maxNumberOfItems}, for example
         * layout_collapsed_multiple_thumbnails with 2 and 3.
         */
        @NonNull
        JsonElement getJsonObject() {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(LAYOUT, this.layoutStringKey);
            jsonObject.addProperty(MIN_NUMBER_OF_ITEMS, this.minNumberOfItems);
            jsonObject.addProperty(MAX_NUMBER_OF_ITEMS, this.maxNumberOfItems);
            return jsonObject;
        }

        public String getLayoutStringKey() {
            return layoutStringKey;
        }

        public int getMaxNumberOfItems() {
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

    private MultipleExpandedLayout multipleExpandedLayout;
    /**
     * Expanded counterpart of MultipleCollapsedLayout, with one constant whose bounds are 2 and 6
     * items.
     */
    public enum MultipleExpandedLayout {
        MultipleThumbnails(LAYOUT_EXPANDED_MULTIPLE_THUMBNAILS_STRING);

        private final String layoutStringKey;

        private final int maxNumberOfItems;

        private final int minNumberOfItems;

        MultipleExpandedLayout(final String layoutStringKey) {
            this.layoutStringKey = layoutStringKey;
            this.minNumberOfItems = MIN_ITEMS_COUNT_EXPANDED;
            this.maxNumberOfItems = MAX_ITEMS_COUNT_EXPANDED;
        }

        static MultipleExpandedLayout getDefaultLayout() {
            return MultipleThumbnails;
        }

        /**
         * Same fallback as the collapsed parser: an unknown or null key is logged and
         * MultipleThumbnails is returned.
         */
        static MultipleExpandedLayout parseLayout(String layoutKey) {
            if (LAYOUT_EXPANDED_MULTIPLE_THUMBNAILS_STRING.equals(layoutKey)) {
                return MultipleThumbnails;
            }
            Log.e(TAG, "parseLayout: unknown Expanded layout key. Using default");
            return getDefaultLayout();
        }

        @NonNull
        JsonElement getJsonObject() {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(LAYOUT, this.layoutStringKey);
            jsonObject.addProperty(MIN_NUMBER_OF_ITEMS, this.minNumberOfItems);
            jsonObject.addProperty(MAX_NUMBER_OF_ITEMS, this.maxNumberOfItems);
            return jsonObject;
        }

        public String getLayoutStringKey() {
            return layoutStringKey;
        }

        public int getMaxNumberOfItems() {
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
     * Here itemsCount is only checked to be at least 1; it does not affect which layouts are
     * picked. A count of 1 therefore still yields the two thumbnail layouts, which need 2 items,
     * and callers use isEnoughItems to test that.
     */
    public static MultipleNotificationsLayoutModel determineNotificationsLayout(@NonNull ScheduledNotificationsConfig.ScheduledNotificationsLayout.MultipleItemNotificationsLayout preferredMultipleItemKeyLayouts,
                                                                            @IntRange(from = 1) int itemsCount) {
        // A zero or negative count throws IllegalArgumentException before the config is read or a
        // model is built.
        if (itemsCount < 1) throw new IllegalArgumentException("Item count must be greater than 0");
        MultipleNotificationsLayoutModel model = new MultipleNotificationsLayoutModel();

        model.setLayoutSpecificProperties(preferredMultipleItemKeyLayouts.getLayoutSpecificProperties());

        MultipleCollapsedLayout collapsedLayout = MultipleCollapsedLayout.parseLayout(preferredMultipleItemKeyLayouts.getPreferredCollapsedMultipleItemLayout());
        MultipleExpandedLayout expandedLayout = MultipleExpandedLayout.parseLayout(preferredMultipleItemKeyLayouts.getPreferredExpandedMultipleItemLayout());

        model.setMultipleCollapsedLayout(collapsedLayout);
        model.setMultipleExpandedLayout(expandedLayout);

        return model;
    }

    private void setLayoutSpecificProperties(ScheduledNotificationsConfig.ScheduledNotificationsLayout.MultipleItemNotificationsLayout.LayoutSpecificProperties layoutSpecificProperties) {
        this.layoutSpecificProperties = layoutSpecificProperties;
    }

    private void setMultipleCollapsedLayout(MultipleCollapsedLayout multipleCollapsedLayout) {
        this.multipleCollapsedLayout = multipleCollapsedLayout;
    }

    private void setMultipleExpandedLayout(MultipleExpandedLayout multipleExpandedLayout) {
        this.multipleExpandedLayout = multipleExpandedLayout;
    }

    @NonNull
    @Override
    JsonElement getJsonObject() {
       // Nests the two layout objects under collapsedLayout and expandedLayout;
       // layoutSpecificProperties is not included. Both layouts must be non-null here.
       final JsonObject jsonObject = new JsonObject();
       jsonObject.add(COLLAPSED_LAYOUT, multipleCollapsedLayout.getJsonObject());
       jsonObject.add(EXPANDED_LAYOUT, multipleExpandedLayout.getJsonObject());
       return jsonObject;
    }

    public ScheduledNotificationsConfig.ScheduledNotificationsLayout.MultipleItemNotificationsLayout.LayoutSpecificProperties getLayoutSpecificProperties() {
        return layoutSpecificProperties;
    }

    public MultipleCollapsedLayout getMultipleCollapsedLayout() {
        return multipleCollapsedLayout;
    }

    public MultipleExpandedLayout getMultipleExpandedLayout() {
        return multipleExpandedLayout;
    }

    /**
     * True only when the count reaches both minimums. With the current constants both are 2, so 1
     * gives false and 2 or more gives true. Maximums are not checked, so 10 also gives true.
     */
    public boolean isEnoughItems(final int numberOfItems) {
        return this.multipleCollapsedLayout.getMinNumberOfItems() <= numberOfItems
                && this.multipleExpandedLayout.getMinNumberOfItems() <= numberOfItems;
    }
}
