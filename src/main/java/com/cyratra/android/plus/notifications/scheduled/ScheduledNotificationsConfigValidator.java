/*
 * Checks a scheduled-notifications JSON config for required fields at each nesting level, then
 * deserializes it into a ScheduledNotificationsConfig with Gson. isConfigValid looks up every
 * nested section up front, tolerating absent parents. It then runs isObjectValid checks from
 * BaseConfigValidator in a fixed order, logging and returning false at the first failure. It
 * finishes with isEngagementGroupsValid, which applies separate field lists to the group named
 * Default. parseConfig deserializes with a custom adapter registered for the smart frequency
 * section.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;
import com.cyratra.android.plus.notifications.scheduled.content.NotificationContentConfig;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreItemConfig;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreNotificationsLayoutConfig;

import java.util.ArrayList;

class ScheduledNotificationsConfigValidator extends BaseConfigValidator {

    private final static String TAG = "ScheduledNotificationsConfigValidator";

    /**
     * Verify that engagementGroups array is structured as expected.
     * also verify that every "Default" object contains all needed
     * required fields.
     *
     * @param engagementGroups - engagementGroups object
     * @return true if the object is valid
     */
    private boolean isEngagementGroupsValid(JsonArray engagementGroups) {
        // Results are collected for every group before any is judged, so each group is checked
        // even after an earlier one fails. For example, [valid Default, second group missing a
        // field] gives [true, false], and the method returns false.
        ArrayList<Boolean> validityArray = new ArrayList<>();
        // make sure engagementGroups contains at least one object
        if (engagementGroups.size() == 0) {
            return false;
        }
        // validate each object in the engagementGroups array according to its own rules
        for (JsonElement engagementGroup : engagementGroups) {
            String groupName = engagementGroup.getAsJsonObject().get("groupName").getAsString();
            // The match ignores case, so "default" or "DEFAULT" also takes the Default rules: its
            // own field list plus a required notificationsConfig checked against its own field
            // list.
            if (groupName.equalsIgnoreCase("Default")) {
                JsonElement notificationsConfig = engagementGroup.getAsJsonObject().get("notificationsConfig");
                boolean isDefaultEngagementGroupValid = isObjectValid(engagementGroup, ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups.getDefaultRequiredFields());
                if (notificationsConfig != null) {
                    boolean isNotificationConfigValid = isObjectValid(notificationsConfig.getAsJsonObject(), ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups.NotificationsConfig.getDefaultRequiredFields());
                    validityArray.add(isDefaultEngagementGroupValid && isNotificationConfigValid);
                } else {
                    // A Default group with no notificationsConfig fails regardless of its other
                    // fields.
                    validityArray.add(false);
                }
            } else {
                // Other groups are checked only against the shared group field list; their
                // notificationsConfig is not inspected.
                validityArray.add(isObjectValid(engagementGroup.getAsJsonObject(), ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups.getRequiredFields()));
            }
        }

        // verify all validated objects are valid
        for (boolean validity : validityArray) {
            if (!validity) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isConfigValid(@NonNull JsonElement config) {

        JsonElement notificationsContent;
        JsonElement scheduledNotificationsLayout;
        JsonElement smartNotificationFrequencyElement;
        JsonElement engagementGroups;
        JsonElement categoryToPlacement;
        JsonElement multiNotificationsLayout;
        JsonElement singleNotificationsLayout;
        JsonElement sponsoredLayout;
        JsonElement trendingLayout;
        JsonElement readMoreItem;
        JsonElement readMoreLayout;

        readMoreItem = config.getAsJsonObject().get("readMoreItem");
        notificationsContent = config.getAsJsonObject().get("notificationsContent");
        scheduledNotificationsLayout = config.getAsJsonObject().get("scheduledNotificationsLayout");
        smartNotificationFrequencyElement = config.getAsJsonObject().get("smartNotificationFrequency");
        // Child sections are read only when their parent exists and are left null otherwise; the
        // checks below decide whether a missing section is allowed.
        engagementGroups = smartNotificationFrequencyElement != null ? smartNotificationFrequencyElement.getAsJsonObject().get("engagementGroups") : null;
        categoryToPlacement = notificationsContent != null ? notificationsContent.getAsJsonObject().get("categoryToPlacement") : null;

        // Layout sections start as null, so each optional check below is skipped when its section
        // or any parent of it is absent.
        multiNotificationsLayout = null;
        singleNotificationsLayout = null;
        sponsoredLayout = null;
        trendingLayout = null;
        readMoreLayout = null;

        // Nesting: scheduledNotificationsLayout holds readMoreNotificationsLayout and
        // contentNotificationLayout. The latter holds the multiple- and single-item layouts, and
        // the single-item layout holds the trending and sponsored layouts.
        if (scheduledNotificationsLayout != null) {
            readMoreLayout = scheduledNotificationsLayout.getAsJsonObject().get("readMoreNotificationsLayout");
            JsonElement contentNotificationsLayout = scheduledNotificationsLayout.getAsJsonObject().get("contentNotificationLayout");
            if (contentNotificationsLayout != null) {
                multiNotificationsLayout = contentNotificationsLayout.getAsJsonObject().get("multipleItemNotificationsLayout");
                singleNotificationsLayout = contentNotificationsLayout.getAsJsonObject().get("singleItemNotificationsLayout");

                if (singleNotificationsLayout != null) {
                    trendingLayout = singleNotificationsLayout.getAsJsonObject().get("trendingNotificationsLayout");
                    sponsoredLayout = singleNotificationsLayout.getAsJsonObject().get("sponsoredNotificationsLayout");
                }
            }
        }


        // Top-level fields are checked first. Every check below returns false at the first invalid
        // section, so once one fails, later sections are neither checked nor logged.
        if (!isObjectValid(config, ScheduledNotificationsConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: schdeduled notifications config is invalid");
            return false;
        }

        // notificationsContent is passed even when null, unlike the optional sections below, which
        // are guarded by a null check.
        if (!isObjectValid(notificationsContent, NotificationContentConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: notifications content config is invalid");
            return false;
        }

        // A present but empty categoryToPlacement object, {}, is rejected; an absent one passes
        // this check.
        if (categoryToPlacement != null && categoryToPlacement.getAsJsonObject().entrySet().isEmpty()) {
            Log.e(TAG, "isConfigValid: category to placement map is emtpty");
            return false;
        }

        // readMoreItem and every layout section are optional: each is validated only when present.
        if (readMoreItem != null && !isObjectValid(readMoreItem, ReadMoreItemConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: read more notification config is invalid");
            return false;
        }

        if (scheduledNotificationsLayout != null && !isObjectValid(scheduledNotificationsLayout, ScheduledNotificationsConfig.ScheduledNotificationsLayout.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: scheduled notification layout config is invalid");
            return false;
        }

        if (multiNotificationsLayout != null && !isObjectValid(multiNotificationsLayout, ScheduledNotificationsConfig.ScheduledNotificationsLayout.MultipleItemNotificationsLayout.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: multiple notification layout config is invalid");
            return false;
        }

        if (sponsoredLayout != null && !isObjectValid(sponsoredLayout, ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.SponsoredNotificationsLayout.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: sponsoredLayoutConfig notification config is invalid");
            return false;
        }

        if (trendingLayout != null && !isObjectValid(trendingLayout, ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: trendingLayoutConfig notification config is invalid");
            return false;
        }

        if (readMoreLayout != null && !isObjectValid(readMoreLayout, ReadMoreNotificationsLayoutConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: readMore notification layout config is invalid");
            return false;
        }

        // Like notificationsContent, the smart frequency section is checked without a null guard.
        if (!isObjectValid(smartNotificationFrequencyElement, ScheduledNotificationsConfig.SmartNotificationFrequency.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: smart notification frequency object is invalid");
            return false;
        }

        // Reached only after smartNotificationFrequency has passed its field check. getAsJsonArray
        // expects engagementGroups to be a JSON array.
        if (!isEngagementGroupsValid(engagementGroups.getAsJsonArray())) {
            Log.e(TAG, "isConfigValid: engagement groups object is invalid");
            return false;
        }

        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement config, @NonNull Class<T> configClass) {
        // The custom adapter takes over deserialization of the SmartNotificationFrequency section;
        // all other fields use Gson's default reflective mapping.
        final Gson gson = new GsonBuilder().registerTypeAdapter(ScheduledNotificationsConfig.SmartNotificationFrequency.class, new ScheduledNotificationsConfig.SmartNotificationFrequency.SmartNotificationFrequencyAdapter()).create();
        // Always deserializes ScheduledNotificationsConfig whatever configClass is given, so the
        // cast succeeds only when configClass is that type or a supertype of it.
        return configClass.cast(gson.fromJson(config, ScheduledNotificationsConfig.class));
    }
}
