package com.cyratra.android.plus.notifications.push.models;

public class TBPushRawDataFactory {

    /**
     * Creates empty TBPushRawData other then default constructor.
     *
     * @return empty TBPushRawData
     */
    public static TBPushRawData getEmptyTBPushRawData() {
        // All fields are left at their empty-string and empty-map defaults.
        return new TBPushRawData();
    }
}
