package com.beltara.hoood.geo;

import java.util.ArrayList;

/**
 * A geofence the back end sent: a circle around a point, how long it lasts, and its properties
 * ("p" of the payload).
 */
public class BeltaraGeofence {
    private final String mId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;
    private final ArrayList<String> mPolygon;

    public BeltaraGeofence(String id, double latitude, double longitude, float radius,
                           long expirationDuration, ArrayList<String> polygon) {
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expirationDuration;
        mPolygon = polygon;
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    public ArrayList<String> getPolygon() {
        return mPolygon;
    }
}
