/*
 * Holds an ordered list of notification items plus an optional read-more item. It is both
 * Parcelable and Serializable, and ScheduledNotificationsLocalStorage also stores it as Gson JSON.
 * The item list is never null after any constructor, and reading from a Parcel substitutes an
 * empty list when none was written.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreNotificationItem;

import java.io.Serializable;
import java.util.ArrayList;

public final class TBContent implements Serializable, Parcelable {

    @NonNull
    private final ArrayList<NotificationItem> items;
    @Nullable
    private ReadMoreNotificationItem readMoreNotificationItem;


    public int getContentSize() {
        return items.size();
    }

    @NonNull
    public ArrayList<NotificationItem> getItems() {
        // Returns the backing list itself, so edits by the caller change this content, its size
        // and isEmpty.
        return items;
    }

    @NonNull
    public ArrayList<TBPlacement> getPlacements() {
        // Builds a new list holding each item's placement in item order, including null if an item
        // returns one.
        ArrayList<TBPlacement> placements = new ArrayList<>();
        for (NotificationItem item : items) {
            placements.add(item.getPlacement());
        }
        return placements;
    }

    @Nullable
    public ReadMoreNotificationItem getReadMoreNotificationItem() {
        return readMoreNotificationItem;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public TBContent(@NonNull ArrayList<NotificationItem> items, @Nullable ReadMoreNotificationItem readMoreNotificationItem) {
        this.items = items;
        this.readMoreNotificationItem = readMoreNotificationItem;
    }

    /**
     * Leaves readMoreNotificationItem null.
     */
    TBContent(@NonNull ArrayList<NotificationItem> items) {
        this.items = items;
    }

    private TBContent(Parcel in) {
        // Reads in the same order writeToParcel writes: item list first, then the read-more item;
        // changing one order without the other breaks unparcelling.
        ArrayList<NotificationItem> itemsArray = in.createTypedArrayList(NotificationItem.CREATOR);
        this.items = itemsArray == null ? new ArrayList<NotificationItem>() : itemsArray;
        this.readMoreNotificationItem = in.readParcelable(ReadMoreNotificationItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeParcelable(this.readMoreNotificationItem, flags);
    }

    public static final Creator<TBContent> CREATOR = new Creator<TBContent>() {
        @Override
        public TBContent createFromParcel(Parcel source) {
            return new TBContent(source);
        }

        @Override
        public TBContent[] newArray(int size) {
            return new TBContent[size];
        }
    };
}
