/*
 * Chooses which kind of scheduled notification content layout to use (native, single-item or
 * multiple-item) from the config's preferred key, and serialises that choice.
 * determineNotificationModel maps the key through getLayoutType and stores the resulting constant.
 * getJsonObject then wraps that constant's {layout: key} object under the enum's simple class
 * name.
 */
package com.cyratra.android.plus.notifications.scheduled.layout_model;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;

public class ScheduledNotificationsLayoutModel extends AbstractNotificationsLayoutModel {
    private static final String TAG = ScheduledNotificationsLayoutModel.class.getSimpleName();
    private static final String NATIVE_ITEM_NOTIFICATIONS_LAYOUT = "nativeItemNotificationsLayout";
    private static final String SINGLE_ITEM_NOTIFICATIONS_LAYOUT = "singleItemNotificationsLayout";
    private static final String MULTIPLE_ITEM_NOTIFICATIONS_LAYOUT = "multipleItemNotificationsLayout";

    /**
     * Each constant carries the config key that selects it; getLayoutType maps keys back to
     * constants, and toString returns the key.
     */
    public enum ScheduledNotificationLayoutType {
        NativeContentNotificationLayout(NATIVE_ITEM_NOTIFICATIONS_LAYOUT),
        SingleContentNotificationLayout(SINGLE_ITEM_NOTIFICATIONS_LAYOUT),
        MultipleContentNotificationLayout(MULTIPLE_ITEM_NOTIFICATIONS_LAYOUT);

        private final String layoutKey;

        ScheduledNotificationLayoutType(final String layoutKey) {
            this.layoutKey = layoutKey;
        }

        static ScheduledNotificationLayoutType getDefaultLayoutType() {
            return SingleContentNotificationLayout;
        }

        /**
         * A switch on a String calls hashCode on the key, so a null key throws
         * NullPointerException rather than reaching the default. Any other unmatched key is logged
         * and maps to SingleContentNotificationLayout.
         */
        static ScheduledNotificationLayoutType getLayoutType(String layoutKey) {
            switch (layoutKey) {
                case NATIVE_ITEM_NOTIFICATIONS_LAYOUT:
                    return NativeContentNotificationLayout;
                case SINGLE_ITEM_NOTIFICATIONS_LAYOUT:
                    return SingleContentNotificationLayout;
                case MULTIPLE_ITEM_NOTIFICATIONS_LAYOUT:
                    return MultipleContentNotificationLayout;
                default:
                    Log.e(TAG, "parseLayout: unknown notification content layout key. Using default");
                    return getDefaultLayoutType();
            }
        }

        @NonNull
        JsonElement getJsonObject() {
            // Only the layout key is written, for example
            // {"layout":"multipleItemNotificationsLayout"}.
            final JsonObject preferredContentLayout = new JsonObject();
            preferredContentLayout.addProperty(LAYOUT, layoutKey);
            return preferredContentLayout;
        }

        String getLayoutKey() {
            return layoutKey;
        }

        @NonNull
        @Override
        public String toString() {
            return getLayoutKey();
        }
    }

    private ScheduledNotificationLayoutType preferredLayoutType;

    /**
     * The model holds only the layout type; the rest of the preferred layout config is not read
     * here.
     */
    public static ScheduledNotificationsLayoutModel determineNotificationModel(@NonNull ScheduledNotificationsConfig.ScheduledNotificationsLayout preferredLayout) {
        ScheduledNotificationsLayoutModel model = new ScheduledNotificationsLayoutModel();
        model.setPreferredLayoutType(ScheduledNotificationLayoutType.getLayoutType(preferredLayout.getPreferredContentNotificationLayout()));
        return model;
    }

    private void setPreferredLayoutType(ScheduledNotificationLayoutType preferredLayoutType) {
        this.preferredLayoutType = preferredLayoutType;
    }

    @NonNull
    @Override
    JsonElement getJsonObject() {
        final JsonObject jsonObject = new JsonObject();
        // The outer key is the enum's simple name, ScheduledNotificationLayoutType, so renaming
        // the enum changes the JSON. preferredLayoutType must already be set, as
        // determineNotificationModel does.
        jsonObject.add(ScheduledNotificationLayoutType.class.getSimpleName(), preferredLayoutType.getJsonObject());
        return jsonObject;
    }

    public ScheduledNotificationLayoutType getPreferredLayoutType() {
        return preferredLayoutType;
    }
}
