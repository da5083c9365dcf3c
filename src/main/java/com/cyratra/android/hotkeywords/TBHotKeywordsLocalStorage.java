package com.cyratra.android.hotkeywords;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cyratra.android.plus.common.AbstractLocalStorage;

import java.lang.reflect.Type;
import java.util.HashSet;

/**
 * The TBHotKeywordsLocalStorage class handles the storage and retrieval of local data related to hot keywords.
 * It extends the AbstractLocalStorage class and provides specific methods for managing information about
 * already-read hot keywords and the timestamp of the last refresh of hot keywords.
 */
class TBHotKeywordsLocalStorage extends AbstractLocalStorage {

    /**
     * The file name and keys below define the stored format. Renaming any of them silently
     * abandons data already saved.
     */
    private static final String HOT_KEYWORDS_SHARED_PREFS_FILE_NAME = "tb_hot_keywords";
    private static final String LAST_HOT_KEYWORDS_REFRESH_TIMESTAMP = "last_hot_keywords_refresh_timestamp";
    private static final String ALREADY_READ_HOT_KEYWORDS = "already_read_hot_keywords";

    /**
     * Constructor for the TBHotKeywordsLocalStorage class.
     * The constructor initializes the shared preferences using the file name defined for hot keywords.
     *
     * @param context The application context used to access shared preferences.
     */
    public TBHotKeywordsLocalStorage(Context context) {
        super(context, HOT_KEYWORDS_SHARED_PREFS_FILE_NAME);
    }

    /**
     * Retrieves the set of already-read hot keywords from local storage.
     * The keywords are stored as a JSON string and are deserialized into a HashSet of Strings.
     *
     * @return A HashSet containing the already-read hot keywords. If no keywords are found, returns an empty set.
     */
    public HashSet<String> getAlreadyReadHotKeywords() {
        // Starting from an empty set means a missing value, an empty value or a parse error all
        // return an empty set.
        HashSet<String> alreadyReadHotKeywords = new HashSet<>();
        try {
            Type type = new TypeToken<HashSet<String>>() {
            }.getType();
            String alreadyReadHotKeywordsString = sharedPreferences.getString(ALREADY_READ_HOT_KEYWORDS, "");
            if (!TextUtils.isEmpty(alreadyReadHotKeywordsString)) {
                // The stored value is a JSON array of strings, for example ["a","b"].
                alreadyReadHotKeywords = gson.fromJson(alreadyReadHotKeywordsString, type);
            }

        } catch (Exception e) {
            // A corrupt stored value is only printed; the method still returns an empty set.
            e.printStackTrace();
        }
        return alreadyReadHotKeywords;
    }

    /**
     * Retrieves the last recorded refresh timestamp for hot keywords.
     *
     * @return The timestamp of the last hot keywords refresh, stored as a long value.
     */
    public long getLastHotKeywordsRefreshTimestamp() {
        // A default of 0 means "never refreshed", so the first lifespan check always counts as
        // expired.
        return sharedPreferences.getLong(LAST_HOT_KEYWORDS_REFRESH_TIMESTAMP, 0);
    }

    /**
     * Stores the set of already-read hot keywords in local storage.
     * The keywords are serialized into a JSON string before being saved.
     *
     * @param checkedHotKeywords A HashSet containing the hot keywords to be marked as already read.
     */
    public void setCheckedHotKeywords(HashSet<String> checkedHotKeywords) {
        // If serialization fails, the empty string is stored, and the getter reads that back as an
        // empty set.
        String checkedHKeywords = "";
        try {
            Type type = new TypeToken<HashSet<String>>() {
            }.getType();
            checkedHKeywords = gson.toJson(checkedHotKeywords, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply() writes asynchronously, but later reads through the same SharedPreferences see
        // the new value at once.
        sharedPreferences.edit().putString(ALREADY_READ_HOT_KEYWORDS, checkedHKeywords).apply();
    }

    /**
     * Stores the timestamp of the last hot keywords refresh in local storage.
     *
     * @param timeStamp The timestamp to be stored as the last refresh time for hot keywords.
     */
    public void setLastHotKeywordsRefreshTimestamp(long timeStamp) {
        sharedPreferences.edit().putLong(LAST_HOT_KEYWORDS_REFRESH_TIMESTAMP, timeStamp).apply();
    }
}
