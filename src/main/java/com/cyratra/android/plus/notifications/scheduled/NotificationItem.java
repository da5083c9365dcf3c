/*
 * Pairs a placement with its hot-item flag so it can travel as a Parcelable or through Java
 * serialization. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: the placement first, then the flag as one byte.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.cyratra.android.api.TBPlacement;

import java.io.Serializable;

/**
 * the item that build to indicate exactly what kind of recommendation
 * are we currently presenting in the notification
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NotificationItem implements Parcelable, Serializable {
    @NonNull
    private TBPlacement placement;
    private boolean isHotItem; //whether this recommendation is a hot item

    NotificationItem(@NonNull TBPlacement placement, boolean isHotItem) {
        this.placement = placement;
        this.isHotItem = isHotItem;
    }

    public NotificationItem(@NonNull TBPlacement placement) {
        this(placement, false);
    }

    @NonNull
    public TBPlacement getPlacement() {
        return placement;
    }

    public boolean isHotItem() {
        return isHotItem;
    }

    public void setIsHotItem(boolean isHotItem) {
        this.isHotItem = isHotItem;
    }

    public void setPlacement(@NonNull TBPlacement placement) {
        this.placement = placement;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(placement, i);
        // The flag is written as byte 1 or 0, and any non-zero byte reads back as true.
        parcel.writeByte((byte) (isHotItem ? 1 : 0));
    }

    protected NotificationItem(Parcel in) {
        // TBPlacement's class loader is passed so the nested Parcelable can be recreated.
        placement = in.readParcelable(TBPlacement.class.getClassLoader());
        isHotItem = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };
}
