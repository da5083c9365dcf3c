// Stand-in for the content SDK's parent SDK recommendation API (not served): one recommended item,
// its data as strings (name, branding, description, thumbnail, url, id, created, ...) and a link
// back to its placement. The link is transient, so Gson does not write the placement again inside
// each item; TBPlacementTypeAdapter and the Parcel reader set it. Its event reports (the parent
// SDK's tracking service) are only logged.
package com.cyratra.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TBRecommendationItem implements Parcelable {

    private static final String TAG = "TBRecommendationItem";

    private HashMap<String, String> extraDataMap = new HashMap<>();
    private transient TBPlacement placement;

    public HashMap<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    public TBPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(TBPlacement placement) {
        this.placement = placement;
    }

    /**
     * Opens the item's url in a browser.
     */
    public void handleClick(Context context) {
        String url = extraDataMap.get("url");
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "handleClick: item has no url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "handleClick: no browser for " + url, e);
        }
    }

    public void notifyAvailable() {
        Log.i(TAG, "available " + extraDataMap.get("id"));
    }

    public void notifyVisible() {
        Log.i(TAG, "visible " + extraDataMap.get("id"));
    }

    public void reportEvent(String eventName, Map<String, String> data, String source) {
        Log.i(TAG, "event " + eventName + " from " + source + " for " + extraDataMap.get("id") + ": " + data);
    }

    private TBRecommendationItem() {
        // for Gson
    }

    protected TBRecommendationItem(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            extraDataMap.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(extraDataMap.size());
        for (Map.Entry<String, String> entry : extraDataMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBRecommendationItem> CREATOR = new Creator<TBRecommendationItem>() {
        @Override
        public TBRecommendationItem createFromParcel(Parcel in) {
            return new TBRecommendationItem(in);
        }

        @Override
        public TBRecommendationItem[] newArray(int size) {
            return new TBRecommendationItem[size];
        }
    };
}
