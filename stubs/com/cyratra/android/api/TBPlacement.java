// Stand-in for the content SDK's parent SDK recommendation API (not served): one placement of a
// recommendations answer, with its items. Gson reads it through the SDK's TBPlacementTypeAdapter;
// read from a Parcel, each item is linked back to it in the same way.
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TBPlacement implements Parcelable {

    private ArrayList<TBRecommendationItem> items = new ArrayList<>();

    public ArrayList<TBRecommendationItem> getItems() {
        return items;
    }

    private TBPlacement() {
        // for Gson
    }

    protected TBPlacement(Parcel in) {
        items = in.createTypedArrayList(TBRecommendationItem.CREATOR);
        for (TBRecommendationItem item : items) {
            item.setPlacement(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBPlacement> CREATOR = new Creator<TBPlacement>() {
        @Override
        public TBPlacement createFromParcel(Parcel in) {
            return new TBPlacement(in);
        }

        @Override
        public TBPlacement[] newArray(int size) {
            return new TBPlacement[size];
        }
    };
}
