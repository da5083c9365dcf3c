/*
 * Validation and debug helpers for incoming pushes. Wake-up and breaking contents are checked
 * field by field after double quotes and backslashes are stripped. The first failing field sends
 * one invalid-item analytics event and makes the check return false. Each event carries the
 * failing value, or a placeholder "<key> is empty", together with the item id in the same form.
 * getPushObjString renders a notification object as indented JSON for logging.
 */
package com.cyratra.android.plus.notifications.push;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.plus.notifications.push.models.WakeUpContent;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class PushValidationUtil {
    private static final String TAG = PushValidationUtil.class.getSimpleName();

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";
    private static final String BRAND = "brand";
    private static final String URL = "url";

    /**
     * Returns an empty string if building the JSON throws, so callers can append the result to a
     * log line without checking it.
     */
    static String getPushObjString(@NonNull BeltaraNotificationObject beltaraNotificationObject) {
        String pushNotObjString = "";
        try {
            JSONObject pushNotObjJson = new JSONObject();
            pushNotObjJson.put("title", beltaraNotificationObject.getTitle());
            pushNotObjJson.put("image", beltaraNotificationObject.getImage());
            pushNotObjJson.put("description", beltaraNotificationObject.getDescription());
            pushNotObjJson.put("url", beltaraNotificationObject.getUrl());
            try {
                // Custom data is embedded as a nested object when it parses as JSON. An empty or
                // unparseable value is stored as an empty string instead, so a bad payload does
                // not spoil the rest of the dump.
                String customData = beltaraNotificationObject.getCustomData();
                if (!TextUtils.isEmpty(customData)) {
                    pushNotObjJson.put("customData", new JSONObject(customData));
                } else {
                    pushNotObjJson.put("customData", "");
                }
            } catch (Exception e) {
                pushNotObjJson.put("customData", "");
            }
            // Indents by 2 spaces per level; the leading newline puts the dump on its own line in
            // the log.
            pushNotObjString = "\nPushObj = " + pushNotObjJson.toString(2);
        } catch (Exception e) {
            Log.e(TAG, "getPushObjString: error " + e.getMessage(), e);
        }
        return pushNotObjString;
    }

    static boolean isWakePushValid(@NonNull WakeUpContent wakeUpContent, TBPushNotificationsAnalyticsManager analyticsManager){
        boolean isWakeNotificationValid = true;
        String id = wakeUpContent.getMessageId();

        // Built from the raw id. An id made of two quote marks is reported as it is, while the
        // check below still rejects it after unescaping.
        String idToReport = replaceEmptyItem(wakeUpContent.getMessageId(), ID);

        // An id that is null, empty, or made only of quotes and backslashes fails. For example, a
        // quoted empty string becomes empty after unescape.
        if (TextUtils.isEmpty(unescape(id))) {
            Log.d(TAG, "isWakePushValid: item id invalid");
            isWakeNotificationValid = false;
            analyticsManager.sendInvalidPushItemEvent("Invalid item id", replaceEmptyItem(wakeUpContent.getMessageId(), ID), idToReport);
        }

        return isWakeNotificationValid;
    }

    static boolean isBreakingPushValid(@NonNull BreakingNotificationContent breakingNotificationContent, TBPushNotificationsAnalyticsManager analyticsManager) {
        String itemId = breakingNotificationContent.getId();

        // Every failure event below carries this id, or "id is empty" when the id is null or
        // empty, even when a different field is the one that failed.
        String idToReport = replaceEmptyItem(itemId, ID);

        String itemTitle = breakingNotificationContent.getTitle();
        // Checks run in a fixed order (title, image, url, id, brand) and stop at the first
        // failure, so at most one problem is reported per push.
        if (TextUtils.isEmpty(unescape(itemTitle))) {
            Log.d(TAG, "isBreakingPushValid: item title is invalid");
            analyticsManager.sendInvalidPushItemEvent("Invalid item title", replaceEmptyItem(breakingNotificationContent.getTitle(), TITLE), idToReport);
            return false;
        }

        String itemDescription = breakingNotificationContent.getDescription();
        // An empty description is only logged; it does not make the push invalid.
        if (TextUtils.isEmpty(unescape(itemDescription))) {
            Log.d(TAG, "isBreakingPushValid: item description is invalid");
        }

        String itemImageUri = breakingNotificationContent.getImage();
        if (TextUtils.isEmpty(unescape(itemImageUri))) {
            Log.d(TAG, "isBreakingPushValid: item image uri is invalid");
            analyticsManager.sendInvalidPushItemEvent("Invalid item image", replaceEmptyItem(itemImageUri, IMAGE), idToReport);
            return false;
        } else if(!itemImageUri.contains("cyratra.com")) {
            Log.d(TAG, "isBreakingPushValid: item image uri is invalid");
            analyticsManager.sendInvalidPushItemEvent("Invalid item image", replaceEmptyItem(itemImageUri, IMAGE), idToReport);
            return false;
        }

        String itemClickUrl = breakingNotificationContent.getUrl();
        // After stripping, the url must match the platform's web-url pattern in full.
        if (!isClickUrlValid(itemClickUrl)) {
            Log.d(TAG, "isBreakingPushValid: item url is invalid");
            analyticsManager.sendInvalidPushItemEvent("Invalid item url", replaceEmptyItem(breakingNotificationContent.getUrl(), URL), idToReport);
            return false;
        }

        if (TextUtils.isEmpty(unescape(itemId))) {
            Log.d(TAG, "isBreakingPushValid: item id is invalid");
            analyticsManager.sendInvalidPushItemEvent("Invalid item id", replaceEmptyItem(breakingNotificationContent.getId(), ID), idToReport);
            return false;
        }

        String itemBrand = breakingNotificationContent.getBrand();
        if (TextUtils.isEmpty(unescape(itemBrand))) {
            Log.d(TAG, "isBreakingPushValid: item brand invalid");
            analyticsManager.sendInvalidPushItemEvent("Invalid item brand",  replaceEmptyItem(breakingNotificationContent.getBrand(),BRAND), idToReport);
            return false;
        }

        return true;
    }


    /**
     * Any non-null, non-empty action is accepted; no list of known actions is checked here.
     */
    static boolean isPushActionValid(@Nullable String action) {
        if (!TextUtils.isEmpty(action)) {
            return true;
        }
        Log.i(TAG, "isNotificationObjectValid: invalid action");
        return false;
    }

    // Strips quotes and backslashes from the url before validating it.
    private static boolean isClickUrlValid(String url) {
        return isUrlValid(unescape(url));
    }

    /**
     * matches() needs the whole string to fit the pattern, so for example a url with a space in it
     * fails.
     */
    private static boolean isUrlValid(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * For example, a null title becomes "title is empty", while a non-empty value is passed
     * through unchanged.
     */
    private static String replaceEmptyItem(@Nullable String itemValue, String itemKey) {
        return TextUtils.isEmpty(itemValue) ? itemKey + " is empty" : itemValue;
    }

    /**
     * Removes every double quote and backslash anywhere in the string, not only at the ends; a
     * value sent as "abc" with its quotes becomes abc. Null stays null, which TextUtils.isEmpty
     * still treats as empty.
     */
    private static String unescape(String string) {
        return null == string ? null : string.replace("\"", "").replace("\\", "");
    }
}
