/*
 * Checks whether a fetched placement's first recommendation item has the fields a scheduled
 * notification needs, and reports the first failure as an analytics event. isPlacementValid runs a
 * fixed sequence of tests over the item's extra data map: id, thumbnail, name, created date, click
 * url, branding and origin. It stops at the first failing test, so a call sends at most one event.
 * The id, name, click url, branding and origin values are passed through unescape before testing,
 * while the thumbnail is parsed as a wrapped JSON object by getThumbnailUrl. The class keeps no
 * state and all its methods are static.
 */
package com.cyratra.android.plus.notifications.scheduled.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.common.ICommonAnalyticsEventManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PlacementValidationUtil {

    private static final String TAG = PlacementValidationUtil.class.getSimpleName();

    private static final String RECOMMENDATION_ITEM_ID = "id";
    private static final String SPONSORED_CONST = "sponsored";
    private static final String ORIGIN = "origin";

    /**
     * Returns true only when the placement has at least one item, the first item and its placement
     * are non-null, its extra data map is non-empty, and every field test passes. Items after the
     * first are ignored apart from a warning. The null-item and null-placement failures only log,
     * while the other failures also send an event through analyticsEventManager.
     */
    public static boolean isPlacementValid(@NonNull TBPlacement tbPlacement, ICommonAnalyticsEventManager analyticsEventManager) {
        if (tbPlacement.getItems() == null || tbPlacement.getItems().isEmpty()) {
            Log.d(TAG, "isPlacementValid: no recommendation items");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("No recommendation items", "", "");
            return false;
        }

        List<TBRecommendationItem> recommendationItems = tbPlacement.getItems();
        if (recommendationItems.size() > 1) {
            Log.w(TAG, "isPlacementValid: placement has more than one item");
        }
        if (recommendationItems.get(0) == null) {
            Log.e(TAG, "isPlacementValid: placement has null recommendation item");
            return false;
        }
        if (recommendationItems.get(0).getPlacement() == null) {
            Log.e(TAG, "isPlacementValid: recommendation item has null placement");
            return false;

        }

        TBRecommendationItem tbRecommendationItem = tbPlacement.getItems().get(0);
        HashMap<String, String> externalDataMap = tbRecommendationItem.getExtraDataMap();

        if (externalDataMap == null || externalDataMap.isEmpty()) {
            Log.d(TAG, "isPlacementValid: externalDataMap is empty or missing");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("ExtraDataMap is empty or missing", "", "");
            return false;
        }

        // Computed before the tests because the thumbnail test needs it. An empty result means the
        // value was missing, too short, lacked a url field or was not parseable JSON.
        String thumbnailUrl = getThumbnailUrl(externalDataMap.get("thumbnail"));
        // Label attached to every failure event: the raw id, or "id is empty" when it is absent,
        // so events for an item without an id still carry text.
        String placementItemName = replaceEmptyItem(externalDataMap.get(unescape(RECOMMENDATION_ITEM_ID)), "id");

        // The order of these branches decides which single error is reported. For example, an item
        // missing both its id and its name reports only "Invalid placement id".
        if (!hasItemId(externalDataMap.get("id"))) {
            Log.d(TAG, "isPlacementValid: recommendation item id is missing or invalid");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid placement id", replaceEmptyItem(externalDataMap.get("id"), "id"), placementItemName);
            return false;
        } else if (TextUtils.isEmpty(thumbnailUrl) || !isUrlValid(thumbnailUrl)) {
            Log.d(TAG, "isPlacementValid: thumbnail url invalid");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid thumbnail url", replaceEmptyItem(thumbnailUrl, "thumbnail"), placementItemName);
            return false;
        } else if (!isTitleValid(externalDataMap.get("name"))) {
            Log.d(TAG, "isPlacementValid: recommendation item name invalid");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid recommendation item name", replaceEmptyItem(externalDataMap.get("name"), "name"), placementItemName);
            return false;
        } else if (!isDateValid(externalDataMap.get("created"))) {
            Log.d(TAG, "isPlacementValid: created date invalid");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid created date", replaceEmptyItem(externalDataMap.get("created"), "created"), placementItemName);
            return false;
        } else if (!isClickUrlValid(externalDataMap.get("url"))) {
            Log.d(TAG, "isPlacementValid: click url is missing or invalid");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid click url", externalDataMap.get("url"), placementItemName);
            return false;
        } else if (!isBrandValid(externalDataMap.get("branding"))) {
            Log.d(TAG, "isPlacementValid: branding item is missing or invalid");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid branding item", replaceEmptyItem(externalDataMap.get("branding"), "branding"), placementItemName);
            return false;
        } else if (!hasOriginItem(externalDataMap.get("origin"))) {
            Log.d(TAG, "isPlacementValid: invalid origin value for sponsored content");
            analyticsEventManager.sendInvalidItemInServerResponseEvent("Invalid origin item", replaceEmptyItem(externalDataMap.get("origin"), "origin"), placementItemName);
            return false;
        }
        return true;
    }

    /**
     * Matches the whole string against Android's Patterns.WEB_URL, so leading or trailing text,
     * such as spaces, makes the url invalid.
     */
    private static boolean isUrlValid(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Turns a null or empty value into a readable placeholder such as "name is empty" for
     * analytics payloads. Non-empty values are returned unchanged.
     */
    private static String replaceEmptyItem(@Nullable String item, String itemName) {
        if (TextUtils.isEmpty(item)) {
            return itemName + " is empty";
        }
        return item;
    }

    /**
     * Removes every double quote and backslash, so a value stored with surrounding quotes compares
     * equal to the bare text. Null stays null, which TextUtils.isEmpty treats as empty.
     */
    private static String unescape(String input) {
        if (input == null) {
            return null;
        }
        return input.replace("\"", "").replace("\\", "");
    }

    private static boolean hasItemId(String itemId) {
        return !TextUtils.isEmpty(unescape(itemId));
    }

    private static boolean hasOriginItem(String originItem) {
        // For example, a quoted "Sponsored" becomes Sponsored after unescape and passes, while
        // "organic" fails.
        return !TextUtils.isEmpty(unescape(originItem)) && unescape(originItem).equalsIgnoreCase(SPONSORED_CONST);
    }

    private static boolean isBrandValid(String brand) {
        return !TextUtils.isEmpty(unescape(brand));
    }

    private static boolean isClickUrlValid(String clickUrl) {
        String clickUrlUnescaped = unescape(clickUrl);

        return PlacementValidationUtil.isUrlValid(clickUrlUnescaped);
    }

    /**
     * The created value is tested as stored, without unescape, against an English-locale pattern
     * with weekday, day, month name, year, time and zone. A new formatter is built on each call.
     */
    private static boolean isDateValid(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

        // Strings shorter than two characters are rejected before parsing. A ParseException is
        // printed and the method falls through to false.
        if (TextUtils.isEmpty(dateString) || dateString.length() < 2) {
            return false;
        } else {
            try {
                simpleDateFormat.parse(dateString);
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean isTitleValid(String title) {
        return !TextUtils.isEmpty(unescape(title));
    }

    /**
     * Treats the stored value as a JSON object wrapped in one extra character at each end, such as
     * quotes or brackets. It drops the first and last characters, parses the rest and returns its
     * url field as text. A null, empty or one-character value, invalid JSON or a missing url key
     * all yield an empty string.
     */
    private static String getThumbnailUrl(String thumbnail) {
        String url = "";
        try {
            if (!TextUtils.isEmpty(thumbnail) && thumbnail.length() > 1) {
                String thumbnailSubstring = thumbnail.substring(1, thumbnail.length() - 1);
                JSONObject jsonObject = new JSONObject(thumbnailSubstring);
                url = String.valueOf(jsonObject.get("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }
}
