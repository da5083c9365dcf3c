/*
 * Pairs two TBPlacement values, one for a thumbnail and one for content, in a holder that can be
 * put into a Parcel and rebuilt from it.
 */
package com.cyratra.android.plus.notifications.scheduled.read_more;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.cyratra.android.api.TBPlacement;

public class ReadMoreNotificationItem implements Parcelable {

    public static final Creator<ReadMoreNotificationItem> CREATOR = new Creator<ReadMoreNotificationItem>() {
        @Override
        public ReadMoreNotificationItem createFromParcel(Parcel source) {
            return new ReadMoreNotificationItem(source);
        }

        @Override
        public ReadMoreNotificationItem[] newArray(int size) {
            return new ReadMoreNotificationItem[size];
        }
    };

    @NonNull
    private final TBPlacement thumbnailPlacement;

    @NonNull
    private final TBPlacement contentPlacement;

    @NonNull
    public TBPlacement getContentPlacement() {
        return contentPlacement;
    }

    @NonNull
    public TBPlacement getThumbnailPlacement() {
        return thumbnailPlacement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The thumbnail is written before the content, and the Parcel constructor reads them in
        // that order; changing the order on one side only would swap the two placements.
        dest.writeParcelable(this.thumbnailPlacement, flags);
        dest.writeParcelable(this.contentPlacement, flags);
    }

    /**
     * Both fields are final and set once, so an item never changes after construction.
     */
    public ReadMoreNotificationItem(@NonNull TBPlacement thumbnailPlacement, @NonNull TBPlacement contentPlacement) {
        this.thumbnailPlacement = thumbnailPlacement;
        this.contentPlacement = contentPlacement;
    }

    /**
     * Reached only through CREATOR. Each placement is rebuilt with TBPlacement's own class loader.
     */
    private ReadMoreNotificationItem(Parcel in) {
        this.thumbnailPlacement = in.readParcelable(TBPlacement.class.getClassLoader());
        this.contentPlacement = in.readParcelable(TBPlacement.class.getClassLoader());
    }
}
