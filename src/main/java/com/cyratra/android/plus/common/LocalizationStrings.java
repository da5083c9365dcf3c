/*
 * Parses per-language text from a JSON array, one object per language, and writes it back. Each
 * object is read twice: once into typed fields for four fixed keys, with built-in English defaults
 * for absent ones, and once into a map that keeps every key. The full map is cached for
 * serialization, and a copy minus the fixed keys is exposed as the extra strings.
 */
package com.cyratra.android.plus.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds minimal localization data for each language
 */
public class LocalizationStrings implements Serializable {
    /**
     * JSON keys with dedicated fields; the adapter strips these four from the extra-strings map.
     */
    private static final String ISO_COUNTRY = "iso_country";
    private static final String SPONSORED = "sponsored";
    private static final String LABEL_NOW = "label_now";
    private static final String NO_NETWORK_CONNECTION = "error_connection_not_available";
    private static final String defaultNotificationActionOpenText = "Open";
    private static final String defaultNotificationActionReadMoreText = "Read More";
    private static final String defaultNotificationActionNextText = "Change";
    private static final String defaultPushNotificationBreakingText = "Breaking";
    private static final String defaultReEngagementNotificationTitle = "We miss you";
    private static final String defaultReEngagementNotificationMessage = "We haven't seen you for a while, get updated on your latest news";

    /**
     * Filled from the iso_country key; the initializers below are the fallbacks Gson keeps when a
     * key is absent, since it builds the object through its no-argument constructor.
     */
    @SerializedName(ISO_COUNTRY)
    private String isoLanguage = "default";
    @SerializedName(SPONSORED)
    private String sponsored = "Sponsored";
    @SerializedName(LABEL_NOW)
    private String nowLabel = "Now";

    @SerializedName(NO_NETWORK_CONNECTION)
    private String noNetworkConnection = "No internet connection to display page";

    /**
     * Extra keys only, after the adapter removes the fixed ones; returned live by
     * getLocalizationStringsMap, so caller edits show up here but not in the serialized output.
     */
    private Map<String, String> mutableLocalizationStringsHashMap = new HashMap<>();
    /**
     * Full key set of the source object, used only by serialize; null for instances not made by
     * deserialize or whose map parse failed.
     */
    private Map<String, String> mappingCache;

    public String getIsoLanguage() {
        return isoLanguage;
    }

    public Map<String, String> getLocalizationStringsMap() {
        return mutableLocalizationStringsHashMap;
    }

    public String getNoNetworkConnection() {
        return noNetworkConnection;
    }

    public String getNowLabel() {
        return nowLabel;
    }

    public String getSponsored() {
        return sponsored;
    }

    private void setMutableLocalizationStringsHashMap(Map<String, String> mutableLocalizationStringsHashMap) {
        this.mutableLocalizationStringsHashMap = mutableLocalizationStringsHashMap;
    }

    public static String getDefaultReEngagementNotificationTitle() {
        return defaultReEngagementNotificationTitle;
    }

    public static String getDefaultReEngagementNotificationMessage() {
        return defaultReEngagementNotificationMessage;
    }

    public String getDefaultNotificationActionNextText() {return defaultNotificationActionNextText;}

    public String getDefaultNotificationActionOpenText() {return defaultNotificationActionOpenText;}

    public String getDefaultNotificationActionReadMoreText() {return defaultNotificationActionReadMoreText;}

    public String getDefaultPushNotificationBreakingText() {return defaultPushNotificationBreakingText;}

    public static class LocalizationStringsJsonAdapter implements JsonDeserializer<ArrayList<LocalizationStrings>>, JsonSerializer<ArrayList<LocalizationStrings>> {
        /**
         * Mutates the given map in place; keys that are absent are ignored.
         */
        private void removeImmutableKeys(ArrayList<String> immutableKeys, Map<String, String> scannedMap) {
            for (String key : immutableKeys) {
                scannedMap.remove(key);
            }
        }

        /**
         * Expects a JSON array; for an element
         * {"iso_country":"es","sponsored":"Patrocinado","foo":"bar"} the result has isoLanguage
         * es, nowLabel left at Now, a three-key cache and an extra map holding only foo.
         */
        @Override
        public ArrayList<LocalizationStrings> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {


            ArrayList<LocalizationStrings> localizationStringsList = new ArrayList<>();
            // A plain Gson parses each element field by field and each map, independent of how the
            // caller's Gson is set up.
            Gson gson = new Gson();
            for (JsonElement e : json.getAsJsonArray()) {
                LocalizationStrings localizationStrings = gson.fromJson(e, LocalizationStrings.class);
                Type mapType = new TypeToken<Map<String, String>>() {
                }.getRawType();
                ArrayList<String> immutableKeys = new ArrayList<>(Arrays.asList(ISO_COUNTRY, SPONSORED, LABEL_NOW, NO_NETWORK_CONNECTION));
                try {
                    Map<String, String> mutableLocalizationStringsHashMap = gson.fromJson(e, mapType);
                    // Copied before the removal below, so the cache keeps the fixed keys.
                    localizationStrings.mappingCache = new HashMap<>(mutableLocalizationStringsHashMap);
                    removeImmutableKeys(immutableKeys, mutableLocalizationStringsHashMap);
                    localizationStrings.setMutableLocalizationStringsHashMap(mutableLocalizationStringsHashMap);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }
                localizationStringsList.add(localizationStrings);
            }
            return (localizationStringsList);
        }

        @Override
        public JsonElement serialize(ArrayList<LocalizationStrings> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement resultJsonElement;
            try {
                Gson gson = new Gson();

                Type mapType = new TypeToken<Map<String, String>>() {
                }.getRawType();
                JsonArray jArr = new JsonArray();
                for (LocalizationStrings localizationStrings : src) {// Serialize the full original mapping of each entry
                    JsonElement item = gson.toJsonTree(localizationStrings.mappingCache, mapType);
                    jArr.add(item);
                }
                resultJsonElement = jArr;
            } catch (Exception ex) {
                ex.printStackTrace();
                resultJsonElement = new JsonArray();
            }
            return resultJsonElement;
        }
    }
}
