/*
 * Carries a push notification's title, description, image URL, link URL and a string-to-string map
 * of extra data, and lets it travel between Android components as a Parcelable. The CREATOR hands
 * each parcel to the private parcel constructor, which reads the fields back in the exact order
 * writeToParcel wrote them, so the two must change together. Empty instances come from the
 * package-private constructor, reached through TBPushRawDataFactory.
 */
package com.cyratra.android.plus.notifications.push.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class TBPushRawData implements Parcelable {

    public static final Creator<TBPushRawData> CREATOR = new Creator<TBPushRawData>() {
        @Override
        public TBPushRawData createFromParcel(Parcel in) {
            return new TBPushRawData(in);
        }

        @Override
        public TBPushRawData[] newArray(int size) {
            return new TBPushRawData[size];
        }
    };

    /**
     * Fields start as empty strings and an empty map, but both the public constructor and parcel
     * reading replace them with whatever they are given, including null.
     */
    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private String url = "";
    private Map<String, String> customData = new HashMap<>();

    /**
     * Returns the stored map itself, so changes made by the caller show up in this object and in
     * its next parcel.
     */
    public Map<String, String> getCustomData() {
        return customData;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String toString() {
        return "TBPushRawData{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", url='" + url + '\'' +
                ", customData=" + customData.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeMap(customData);
    }

    TBPushRawData() {
    }

    public TBPushRawData(String title, String description, String imageUrl, String url, Map<String, String> customData) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.url = url;
        this.customData = customData;
    }

    private TBPushRawData(Parcel parcelable) {
        title = parcelable.readString();
        description = parcelable.readString();
        imageUrl = parcelable.readString();
        url = parcelable.readString();
        // A fresh HashMap is filled by readMap, which uses the String class loader to resolve the
        // stored values.
        customData = new HashMap<>();
        parcelable.readMap(customData, String.class.getClassLoader());
    }
}
