package com.cyratra.android.plus.notifications.push.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One breaking news push as the SDK renders it. It travels in the notification's PendingIntent
 * extras, so it is Parcelable; the id is the push message id.
 */
public class BreakingNotificationContent implements Parcelable {

    public static final Creator<BreakingNotificationContent> CREATOR = new Creator<BreakingNotificationContent>() {
        @Override
        public BreakingNotificationContent createFromParcel(Parcel in) {
            return new BreakingNotificationContent(in);
        }

        @Override
        public BreakingNotificationContent[] newArray(int size) {
            return new BreakingNotificationContent[size];
        }
    };

    private final String title;
    private final String description;
    private final String image;
    private final String url;
    private final String brand;
    private final String id;

    public BreakingNotificationContent(String title, String description, String image, String url, String brand, String id) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.url = url;
        this.brand = brand;
        this.id = id;
    }

    private BreakingNotificationContent(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getBrand() {
        return brand;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(brand);
        dest.writeString(id);
    }
}
