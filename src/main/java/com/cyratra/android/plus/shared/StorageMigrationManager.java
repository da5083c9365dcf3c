/*
 * Moves the SDK's SharedPreferences data through numbered local schema versions, recorded as
 * local_storage_schema_version in the shared_local_storage file. migrate runs the 1 to 2 and 2 to
 * 3 steps in order, each writing the next version number, and then repairs a version-3 layout
 * whose wifi flag in tb_notification_manager is not stored as a String. Step 1 to 2 copies keys
 * from tb_notification_manager into shared_local_storage; step 2 to 3 fans them back out into
 * core, push and scheduled-notification files, each stamped with its own schema version 3. The
 * repair does the same fan-out but fills only keys that are absent, and isMigrationRequired
 * answers from the same version and String checks.
 */
package com.cyratra.android.plus.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.google.gson.Gson;
import com.cyratra.android.plus.core.IStorageMigrationManager;

import java.util.HashSet;

public class StorageMigrationManager implements IStorageMigrationManager {

    private static final String TAG = "StorageMigrationManager";
    private static final int LOCAL_STORAGE_SCHEMA_VERSION_ONE = 1;
    private static final int LOCAL_STORAGE_SCHEMA_VERSION_TWO = 2;
    private static final int LOCAL_STORAGE_SCHEMA_VERSION_THREE = 3;
    /**
     * isMigrationRequired compares the stored version against this constant; a further version
     * needs both a new step in migrate and this constant moved to it.
     */
    private static final int LOCAL_STORAGE_SCHEMA_VERSION_LATEST = LOCAL_STORAGE_SCHEMA_VERSION_THREE;

    /**
     * in {@link #getCurrentLocalStorageSchemaVersion(Context)}, if no actually version is found, will return 1
     */
    private static int getCurrentLocalStorageSchemaVersion(@NonNull final Context context) {
        // Reads the shared_local_storage file, which step 1 to 2 fills and every later step stamps
        // with the new version.
        SharedPreferences sdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        return sdkPlusStorage.getInt("local_storage_schema_version", LOCAL_STORAGE_SCHEMA_VERSION_ONE);
    }

    /**
     * Detects storage where "tb_only_wifi_mode" of the scheduled notifications storage is not kept as the expected string.
     *
     * @param context application context
     * @return true -> when the stored value is not a String, else false
     */
    private boolean isCurrentVersionFakeV3(@NonNull final Context context) {
        SharedPreferences scheduledNotificationsSharedPreferences = context.getSharedPreferences("tb_notification_manager", Context.MODE_PRIVATE);
        // getAll() returns the raw stored object, so its type can be tested without the
        // ClassCastException that getString would throw on a Boolean.
        Object tbOnlyWifiMode = scheduledNotificationsSharedPreferences.getAll().get("tb_only_wifi_mode");
        // A missing key yields null, which is not a String, so absence also counts: a stored
        // Boolean true and no entry at all both make this return true.
        return !(tbOnlyWifiMode instanceof String);
    }

    private static void migrateLocalStorageSchemaFrom1To2(@NonNull final Context context) {
        // Values are copied, not moved: nothing is removed from tb_notification_manager, which the
        // 2 to 3 and repair steps later write into again.
        SharedPreferences oldNotificationManagerStorage = context.getSharedPreferences("tb_notification_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor targetStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE).edit();
        // Each missing source key falls back to a default: false for booleans, -1 for ints and
        // longs, the empty string for strings and an empty set for string sets.
        targetStorage.putBoolean("tb_notification_enabled", oldNotificationManagerStorage.getBoolean("tb_notification_enabled", false));
        targetStorage.putBoolean("is_notification_block_by_system", oldNotificationManagerStorage.getBoolean("is_notification_block_by_system", false));
        targetStorage.putBoolean("tb_only_wifi_mode", oldNotificationManagerStorage.getBoolean("tb_only_wifi_mode", false));
        targetStorage.putBoolean("is_kibana_analytics_enabled", oldNotificationManagerStorage.getBoolean("is_kibana_analytics_enabled", false));
        targetStorage.putInt("tb_notification_icon_id", oldNotificationManagerStorage.getInt("tb_notification_icon_id", -1));
        // The new version goes into the same editor as the copied data, so the version and the
        // values are applied together in one apply call.
        targetStorage.putInt("local_storage_schema_version", LOCAL_STORAGE_SCHEMA_VERSION_TWO);
        targetStorage.putLong("last_check_notification_disabled_status_event_time", oldNotificationManagerStorage.getLong("last_check_notification_disabled_status_event_time", -1));
        targetStorage.putLong("tb_last_event_time", oldNotificationManagerStorage.getLong("tb_last_event_time", -1));
        targetStorage.putString("tb_notification_application_name", oldNotificationManagerStorage.getString("tb_notification_application_name", ""));
        targetStorage.putString("tb_config_variant", oldNotificationManagerStorage.getString("tb_config_variant", ""));
        targetStorage.putString("taboola_plus_extra_properties", oldNotificationManagerStorage.getString("taboola_plus_extra_properties", ""));
        targetStorage.putString("tb_publisher", oldNotificationManagerStorage.getString("tb_publisher", ""));
        targetStorage.putString("tb_config_id", oldNotificationManagerStorage.getString("tb_config_id", ""));
        targetStorage.putString("sim_country", oldNotificationManagerStorage.getString("sim_country", ""));
        targetStorage.putString("tb_previous_config", oldNotificationManagerStorage.getString("tb_previous_config", ""));
        targetStorage.putString("tb_current_config", oldNotificationManagerStorage.getString("tb_current_config", ""));
        targetStorage.putStringSet("crashes_events_need_to_send_to_kusto", oldNotificationManagerStorage.getStringSet("crashes_events_need_to_send_to_kusto", new HashSet<>()));
        targetStorage.putStringSet("tb_notification_categories", oldNotificationManagerStorage.getStringSet("tb_notification_categories", new HashSet<>()));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the 2 to 3 step that follows in migrate already reads the copied values.
        targetStorage.apply();
    }

    private static void migrateLocalStorageSchemaFrom2To3(@NonNull final Context context) {
        // The version is stamped only after the core, scheduled and push files have been written,
        // using a separate editor on shared_local_storage.
        updateCorePreferencesFrom2To3(context);
        updateScheduledNotificationsPreferencesFrom2To3(context);
        updatePushNotificationsPreferencesFrom2To3(context);
        SharedPreferences.Editor sdkPlusStorageSharedPreferencesEditor = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE).edit();
        sdkPlusStorageSharedPreferencesEditor.putInt("local_storage_schema_version", LOCAL_STORAGE_SCHEMA_VERSION_THREE);
        sdkPlusStorageSharedPreferencesEditor.apply();
    }

    private void migrateLocalStorageSchemaFromFake3To3(@NonNull final Context context) {
        // Reached only from migrate when the stored version is already 3 and
        // isCurrentVersionFakeV3 returns true; it writes the same version 3 that is already
        // stored.
        updateCorePreferencesFromFake3To3(context);
        updateScheduledNotificationsPreferencesFromFake3To3(context);
        updatePushNotificationsPreferencesFromFake3To3(context);
        SharedPreferences.Editor sdkPlusStorageSharedPreferencesEditor = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE).edit();
        sdkPlusStorageSharedPreferencesEditor.putInt("local_storage_schema_version", LOCAL_STORAGE_SCHEMA_VERSION_THREE);
        sdkPlusStorageSharedPreferencesEditor.apply();
    }

    private static void updateCorePreferencesFrom2To3(@NonNull final Context context) {
        SharedPreferences sharedSdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        // Only the config id and the current config are carried into core_local_storage, with
        // empty-string defaults when shared_local_storage lacks them.
        SharedPreferences.Editor coreSdkPlusStorage = context.getSharedPreferences("core_local_storage", Context.MODE_PRIVATE).edit();

        coreSdkPlusStorage.putString("tb_config_id", sharedSdkPlusStorage.getString("tb_config_id", ""));
        coreSdkPlusStorage.putString("tb_current_config", sharedSdkPlusStorage.getString("tb_current_config", ""));
        coreSdkPlusStorage.putString("tb_config_id", sharedSdkPlusStorage.getString("tb_config_id", ""));
        // Each target file carries its own schema version key, separate from
        // local_storage_schema_version.
        coreSdkPlusStorage.putInt("core_storage_schema_version", 3);
        coreSdkPlusStorage.apply();
    }

    private static void updateCorePreferencesFromFake3To3(@NonNull final Context context) {
        SharedPreferences sharedSdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor coreSdkPlusStorage = context.getSharedPreferences("core_local_storage", Context.MODE_PRIVATE).edit();
        // A second handle on the same file is used for contains() checks; the editor's pending
        // puts are not visible through it until apply, so the checks see only data that existed
        // before this step.
        SharedPreferences coreSdkPlusStorageExistingData = context.getSharedPreferences("core_local_storage", Context.MODE_PRIVATE);
        // Existing values win: a key already present in the target is left as it is, and only
        // absent keys are filled from shared_local_storage.
        if (!coreSdkPlusStorageExistingData.contains("tb_config_id")) {
            coreSdkPlusStorage.putString("tb_config_id", sharedSdkPlusStorage.getString("tb_config_id", ""));
        }
        if (!coreSdkPlusStorageExistingData.contains("tb_current_config")) {
            coreSdkPlusStorage.putString("tb_current_config", sharedSdkPlusStorage.getString("tb_current_config", ""));
        }
        if (!coreSdkPlusStorageExistingData.contains("tb_config_id")) {
            coreSdkPlusStorage.putString("tb_config_id", sharedSdkPlusStorage.getString("tb_config_id", ""));
        }
        coreSdkPlusStorage.putInt("core_storage_schema_version", 3);
        coreSdkPlusStorage.apply();
    }

    private static void updatePushNotificationsPreferencesFrom2To3(@NonNull final Context context) {
        SharedPreferences sharedSdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor pushNotificationsStorageSharedPreferences = context.getSharedPreferences("push_notifications_local_storage", Context.MODE_PRIVATE).edit();

        // The push file renames the keys: tb_notification_icon_id becomes
        // push_notifications_notification_icon_id and the application name likewise gets the
        // push_notifications_ prefix; a missing icon id defaults to 1.
        pushNotificationsStorageSharedPreferences.putInt("push_notifications_notification_icon_id", sharedSdkPlusStorage.getInt("tb_notification_icon_id", 1));
        pushNotificationsStorageSharedPreferences.putString("push_notifications_application_name", sharedSdkPlusStorage.getString("tb_notification_application_name", ""));
        pushNotificationsStorageSharedPreferences.putInt("push_notifications_storage_schema_version", 3);
        pushNotificationsStorageSharedPreferences.apply();
    }

    private static void updatePushNotificationsPreferencesFromFake3To3(@NonNull final Context context) {
        SharedPreferences sharedSdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor pushNotificationsStorageSharedPreferences = context.getSharedPreferences("push_notifications_local_storage", Context.MODE_PRIVATE).edit();
        // Same fill-only-missing rule as the core repair: if push_notifications_application_name
        // is already stored it is kept, while a missing icon id is copied from
        // shared_local_storage.
        SharedPreferences pushNotificationsStorageSharedPreferencesExistingData = context.getSharedPreferences("push_notifications_local_storage", Context.MODE_PRIVATE);
        if (!pushNotificationsStorageSharedPreferencesExistingData.contains("push_notifications_notification_icon_id")) {
            pushNotificationsStorageSharedPreferences.putInt("push_notifications_notification_icon_id", sharedSdkPlusStorage.getInt("tb_notification_icon_id", 1));
        }
        if (!pushNotificationsStorageSharedPreferencesExistingData.contains("push_notifications_application_name")) {
            pushNotificationsStorageSharedPreferences.putString("push_notifications_application_name", sharedSdkPlusStorage.getString("tb_notification_application_name", ""));
        }
        pushNotificationsStorageSharedPreferences.putInt("push_notifications_storage_schema_version", 3);
        pushNotificationsStorageSharedPreferences.apply();
    }

    private static void updateScheduledNotificationsPreferencesFrom2To3(@NonNull final Context context) {
        SharedPreferences sharedSdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        // The scheduled-notification data is written back into tb_notification_manager, the file
        // step 1 to 2 read from, keeping the original key names.
        SharedPreferences.Editor scheduledNotificationsStorageSharedPreferences = context.getSharedPreferences("tb_notification_manager", Context.MODE_PRIVATE).edit();

        scheduledNotificationsStorageSharedPreferences.putString("taboola_plus_extra_properties", sharedSdkPlusStorage.getString("taboola_plus_extra_properties", ""));
        scheduledNotificationsStorageSharedPreferences.putInt("tb_notification_icon_id", sharedSdkPlusStorage.getInt("tb_notification_icon_id", 1));
        scheduledNotificationsStorageSharedPreferences.putString("tb_notification_application_name", sharedSdkPlusStorage.getString("tb_notification_application_name", ""));
        scheduledNotificationsStorageSharedPreferences.putStringSet("tb_notification_categories", sharedSdkPlusStorage.getStringSet("tb_notification_categories", new HashSet<>()));
        // Step 1 to 2 stored this flag with putBoolean, so getBoolean is the matching read here.
        boolean isWifiFlagEnabled = sharedSdkPlusStorage.getBoolean("tb_only_wifi_mode", false);
        // the scheduled notifications storage keeps the wifi flag as a JSON string
        if (isWifiFlagEnabled) {
            // For a true flag the stored value is the JSON string Gson produces for true; this
            // String form is what isCurrentVersionFakeV3 looks for.
            scheduledNotificationsStorageSharedPreferences.putString("tb_only_wifi_mode", new Gson().toJson(true));
        } else {
            // Passing null to putString is treated by the editor as removing the key, so a false
            // flag leaves no tb_only_wifi_mode entry in this file.
            scheduledNotificationsStorageSharedPreferences.putString("tb_only_wifi_mode", null);
        }
        scheduledNotificationsStorageSharedPreferences.putBoolean("tb_notification_enabled", sharedSdkPlusStorage.getBoolean("tb_notification_enabled", false));
        scheduledNotificationsStorageSharedPreferences.putInt("scheduled_notifications_storage_schema_version", 3);
        scheduledNotificationsStorageSharedPreferences.apply();
    }

    private static void updateScheduledNotificationsPreferencesFromFake3To3(@NonNull final Context context) {
        SharedPreferences sharedSdkPlusStorage = context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor scheduledNotificationsStorageSharedPreferences = context.getSharedPreferences("tb_notification_manager", Context.MODE_PRIVATE).edit();
        SharedPreferences scheduledNotificationStorageExistingData = context.getSharedPreferences("tb_notification_manager", Context.MODE_PRIVATE);
        if (!scheduledNotificationStorageExistingData.contains("taboola_plus_extra_properties")) {
            scheduledNotificationsStorageSharedPreferences.putString("taboola_plus_extra_properties", sharedSdkPlusStorage.getString("taboola_plus_extra_properties", ""));
        }
        if (!scheduledNotificationStorageExistingData.contains("tb_notification_icon_id")) {
            scheduledNotificationsStorageSharedPreferences.putInt("tb_notification_icon_id", sharedSdkPlusStorage.getInt("tb_notification_icon_id", 1));
        }
        if (!scheduledNotificationStorageExistingData.contains("tb_notification_application_name")) {
            scheduledNotificationsStorageSharedPreferences.putString("tb_notification_application_name", sharedSdkPlusStorage.getString("tb_notification_application_name", ""));
        }
        if (!scheduledNotificationStorageExistingData.contains("tb_notification_categories")) {
            scheduledNotificationsStorageSharedPreferences.putStringSet("tb_notification_categories", sharedSdkPlusStorage.getStringSet("tb_notification_categories", new HashSet<>()));
        }
        // The wifi flag is the one value this step rewrites without a contains() check, using the
        // same String-or-removed encoding as step 2 to 3.
        boolean isWifiFlagEnabled = sharedSdkPlusStorage.getBoolean("tb_only_wifi_mode", false);
        if (isWifiFlagEnabled) {
            scheduledNotificationsStorageSharedPreferences.putString("tb_only_wifi_mode", new Gson().toJson(true));
        } else {
            scheduledNotificationsStorageSharedPreferences.putString("tb_only_wifi_mode", null);
        }
        if (!scheduledNotificationStorageExistingData.contains("tb_notification_enabled")) {
            scheduledNotificationsStorageSharedPreferences.putBoolean("tb_notification_enabled", sharedSdkPlusStorage.getBoolean("tb_notification_enabled", false));
        }
        scheduledNotificationsStorageSharedPreferences.putInt("scheduled_notifications_storage_schema_version", 3);
        scheduledNotificationsStorageSharedPreferences.apply();
    }

    /**
     * @param context application context
     * @return true when migration is required
     */
    @Override
    public boolean isMigrationRequired(@NonNull final Context context) {
        // Only the version comparison is logged; the result of the wifi-flag check is not part of
        // the message.
        int version = getCurrentLocalStorageSchemaVersion(context);
        Log.i(TAG, "is migration required? " + (version < LOCAL_STORAGE_SCHEMA_VERSION_LATEST) + ", current version: " + version);
        // Short-circuits: with a stored version of 1 or 2 the tb_notification_manager check is
        // skipped, and with version 3 the answer depends only on that check.
        return version < LOCAL_STORAGE_SCHEMA_VERSION_LATEST || isCurrentVersionFakeV3(context);
    }

    /**
     * Every step uses apply(), which does not wait for the disk write.
     */
    @UiThread
    @Override
    public void migrate(@NonNull final Context context) {
        // Steps run in sequence and the local version is advanced after each one instead of being
        // reread. Example: a stored 1 runs step 1 to 2, the local value becomes 2, step 2 to 3
        // runs, the local value becomes 3, and then the wifi check may trigger the repair.
        int currentVersion = getCurrentLocalStorageSchemaVersion(context);
        if (currentVersion == LOCAL_STORAGE_SCHEMA_VERSION_ONE) {
            migrateLocalStorageSchemaFrom1To2(context);
            currentVersion = LOCAL_STORAGE_SCHEMA_VERSION_TWO;
        }
        if (currentVersion == LOCAL_STORAGE_SCHEMA_VERSION_TWO) {
            migrateLocalStorageSchemaFrom2To3(context);
            currentVersion = LOCAL_STORAGE_SCHEMA_VERSION_THREE;
        }
        // The check runs after the earlier steps, so after step 2 to 3 it sees the
        // tb_only_wifi_mode just written; a stored version outside 1 to 3 matches no branch and
        // nothing is changed.
        boolean currentVersionFakeV3 = isCurrentVersionFakeV3(context);
        if (currentVersion == LOCAL_STORAGE_SCHEMA_VERSION_THREE && currentVersionFakeV3) {
            migrateLocalStorageSchemaFromFake3To3(context);
        }
    }

}
