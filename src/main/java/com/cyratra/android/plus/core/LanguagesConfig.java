/*
 * Holds the languages section of the core config: how long a cached config stays fresh, and a map
 * from locale keys to localized publisher names. Gson fills the fields by their serialized names,
 * and the Parcelable methods copy the same two values across a Parcel, the expiration long first
 * and then the nested Languages object. CoreUtil reads the publisher map, trying language_country,
 * language*, *country and finally the default key.
 */
package com.cyratra.android.plus.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles languages field configuration (Part of the remote jsonObj)
 * See {@link SdkPlusConfig#getCoreConfig()}
 */
public class LanguagesConfig implements Parcelable {

    /**
     * Last-resort key in the publisher map; CoreUtil.getLocalizedPublisherName returns the value
     * under it when no locale-specific key yields a non-empty name.
     */
    public static final String DEFAULT_NAME = "default";
    private static final String CONFIG_CACHE_EXPIRATION_TIME_MS = "configCacheExpirationTimeMs";
    private static final String LANGUAGES = "languages";
    private static final String PUBLISHER = "publisher";

    /**
     * Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms (one day); because the class has a no-arg
     * constructor, Gson keeps this value when the JSON has no such key.
     */
    @SerializedName(CONFIG_CACHE_EXPIRATION_TIME_MS)
    private long configCacheExpirationTimeMs = 24 * 60 * 60 * 1000; //default value

    /**
     * Stays null when the JSON has no languages object, which makes CoreUtil return a null
     * publisher name.
     */
    @SerializedName(LANGUAGES)
    private Languages languages;

    public static final Parcelable.Creator<LanguagesConfig> CREATOR = new Parcelable.Creator<LanguagesConfig>() {
        public LanguagesConfig createFromParcel(Parcel in) {
            return new LanguagesConfig(in);
        }

        public LanguagesConfig[] newArray(int size) {
            return new LanguagesConfig[size];
        }
    };

    public LanguagesConfig() {
    }

    /**
     * This method returns the number of millis the local storage should match the one from the API, otherwise we need to reload it.
     *
     * @return number of millis to refresh the local storage from the API.
     */
    public long getConfigCacheExpirationTimeMs() {
        return this.configCacheExpirationTimeMs;
    }

    /**
     * @return the languages object field from the config
     */
    public Languages getLanguages() {
        return languages;
    }

    public static class Languages implements Parcelable {
        /**
         * Starts as an empty HashMap, so a JSON without a publisher key still gives an empty map,
         * and the Parcel constructor can read straight into it.
         */
        @SerializedName(PUBLISHER)
        private Map<String, String> localizedPublisherMap = new HashMap<>();

        public static final Parcelable.Creator<LanguagesConfig.Languages> CREATOR = new Parcelable.Creator<LanguagesConfig.Languages>() {
            @Override
            public LanguagesConfig.Languages createFromParcel(Parcel source) {
                return new LanguagesConfig.Languages(source);
            }

            @Override
            public LanguagesConfig.Languages[] newArray(int size) {
                return new LanguagesConfig.Languages[size];
            }
        };

        public Languages() {
        }

        /**
         * @return the localizedPublisherMap from the config.
         */
        public Map<String, String> getLocalizedPublisherMap() {
            return localizedPublisherMap;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeMap(this.localizedPublisherMap);
        }

        Languages(Parcel in) {
            // Fills the map created at its declaration, mirroring the single writeMap call in
            // writeToParcel.
            in.readMap(this.localizedPublisherMap, String.class.getClassLoader());
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "LanguagesConfig{" +
                "configCacheExpirationTimeMs=" + configCacheExpirationTimeMs +
                ", languages=" + languages +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor below: the long first, then the Languages
        // parcelable, which may be null.
        dest.writeLong(this.configCacheExpirationTimeMs);
        dest.writeParcelable(this.languages, flags);
    }

    protected LanguagesConfig(Parcel in) {
        this.configCacheExpirationTimeMs = in.readLong();
        this.languages = in.readParcelable(LanguagesConfig.Languages.class.getClassLoader());
    }
}
