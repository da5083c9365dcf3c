/*
 * Reads display fields of a recommendation item from its string extra-data map under fixed keys.
 * Most getters strip double quotes and backslashes from the raw value; the thumbnail value is
 * parsed as a JSON array, the creation date is turned into relative text, and the organic flag
 * into a Boolean. Every method is static and keeps no state.
 */
package com.cyratra.android.plus.common;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.UrlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PlacementSharedUtil {
    /**
     * Keys into the item's extra-data map.
     */
    public static final String TB_ITEM_KEY_TITLE = "name";
    public static final String TB_ITEM_KEY_BRAND = "branding";
    public static final String TB_ITEM_KEY_LOGO = "logo";
    public static final String TB_ITEM_KEY_DESCRIPTION = "description";
    public static final String TB_ITEM_KEY_THUMBNAIL = "thumbnail";
    public static final String TB_ITEM_KEY_CLICK_URL = "url";
    public static final String TB_ITEM_KEY_ID = "id";
    public static final String TB_ITEM_KEY_DATE = "created";
    public static final String TB_ITEM_KEY_IS_ORGANIC = "is-dc";
    public static final String TB_ITEM_KEY_SQUARE = "square";

    private final static String TAG = PlacementSharedUtil.class.getSimpleName();

    /**
     * Null when the brand key is missing, since unescape passes null through.
     */
    public static String getItemBrand(@NonNull TBRecommendationItem item) {
        String value = item.getExtraDataMap().get(TB_ITEM_KEY_BRAND);
        return unescape(value);
    }

    /**
     * Accepts null items and empty maps; returns a logo value only when it contains "square",
     * otherwise null.
     */
    public static String getItemBrandingLogo(TBRecommendationItem item) {
        String res = null;
        if (item != null) {
            HashMap<String, String> extraData = item.getExtraDataMap();
            if (extraData != null && !extraData.isEmpty()) {
                String value = extraData.get(TB_ITEM_KEY_LOGO);
                if (value != null && !TextUtils.isEmpty(value) && value.contains(TB_ITEM_KEY_SQUARE)) {
                    res = value;
                }
            }
        }
        return res;
    }

    public static String getItemClickUrl(@NonNull TBRecommendationItem item) {
        String value = item.getExtraDataMap().get(TB_ITEM_KEY_CLICK_URL);
        return unescape(value);
    }

    /**
     * Missing or empty date gives an empty string; otherwise the text comes from getTimeBetween.
     */
    public static String getItemDate(TBRecommendationItem item, String placeholder) {
        String date = item.getExtraDataMap().get(TB_ITEM_KEY_DATE);
        return TextUtils.isEmpty(date) ? "" : getTimeBetween(date, placeholder);
    }

    public static String getItemDescription(@NonNull TBRecommendationItem item) {
        String value = item.getExtraDataMap().get(TB_ITEM_KEY_DESCRIPTION);
        return unescape(value);
    }

    public static String getItemId(@NonNull TBRecommendationItem item) {
        String value = item.getExtraDataMap().get(TB_ITEM_KEY_ID);
        return unescape(value);
    }

    /**
     * Expects a JSON array of objects and takes url from the first; an empty array, empty value or
     * JSON error gives null.
     */
    protected static String getItemThumbnailUrl(@NonNull TBRecommendationItem item) {
        try {
            String thumbnailObj = item.getExtraDataMap().get(TB_ITEM_KEY_THUMBNAIL);
            if (TextUtils.isEmpty(thumbnailObj)) {
                Log.e(TAG, "getItemThumbnailUrl: missing thumbnail url");
            } else {
                JSONArray jsonArray = new JSONArray(thumbnailObj);
                if (jsonArray.length() > 0) {
                    JSONObject objOfArray = (JSONObject) jsonArray.get(0);
                    return objOfArray.getString("url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getItemThumbnailUrl: ", e);
        }
        return null;
    }

    /**
     * Returns null when the base URL is missing or anything thrown while resizing is caught; width
     * and height go to the URL helper in that order.
     */
    @Nullable
    public static String getItemThumbnailUrlWithSizes(@NonNull TBRecommendationItem item, int height, int width) {
        String imageSizeUrl = null;
        try {
            String originImageURL = PlacementSharedUtil.getItemThumbnailUrl(item);
            if (!TextUtils.isEmpty(originImageURL)) {
                imageSizeUrl = UrlUtils.replaceImageSizeInUrl(originImageURL, width, height);
            }
        } catch (Throwable t) {
            Logger.e(TAG, "getItemThumbnailUrl: ", t);
        }
        return imageSizeUrl;
    }

    public static String getItemTitle(@NonNull TBRecommendationItem item) {
        String value = item.getExtraDataMap().get(TB_ITEM_KEY_TITLE);
        return unescape(value);
    }

    private static String getTimeBetween(@NonNull String strDate, String placeholder) {
        // Date text must match the English day, date, 24-hour time and zone pattern; text that
        // fails to parse gives an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // A date in the future shows the placeholder
        long current = System.currentTimeMillis();
        if (current < date.getTime()) {
            return placeholder;
        }
        // Otherwise relative text from the Android DateUtils helper, measured against the current
        // time.
        return (String) DateUtils.getRelativeTimeSpanString(date.getTime());
    }

    /**
     * True only when the cleaned value equals true ignoring case; a missing key gives null, which
     * parseBoolean turns into false.
     */
    public static Boolean isItemOrganic(@NonNull TBRecommendationItem item) {
        String value = item.getExtraDataMap().get(TB_ITEM_KEY_IS_ORGANIC);
        return Boolean.parseBoolean(unescape(value));
    }

    /**
     * Removes every double quote and backslash anywhere in the text, not only at the ends, so a
     * value written as "News" comes back as News; null passes through as null.
     */
    private static String unescape(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("\"", "").replace("\\", "");
    }
}
