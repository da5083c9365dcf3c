/*
 * Holds optional ad request targeting, a Location and a list of test device ids, set through the
 * nested Builder and read through getters.
 */
package com.zalvilor.android.adsdk.ads;

import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class HkAdRequest {
    //位置
    private Location mLocation;
    // 测试设备id列表
    private List<String> mDeviceIdList;


    public Location getLocation() {
        return this.mLocation;
    }

    public List<String> getTestDevice() {
        return this.mDeviceIdList;
    }

    /**
     * Copies the builder's list reference, not its contents, so test devices added to the builder
     * after build() also appear in this request.
     */
    private HkAdRequest(Builder builder) {
        this.mLocation = builder.getLocation();
        this.mDeviceIdList = builder.getTestDevice();
    }

    public static final class Builder {
        private Location mLocation;
        /**
         * Starts empty, so a built request's getTestDevice returns a list and not null.
         */
        private List<String> mDeviceIdList = new ArrayList<>();

        public Builder() {
        }

        public Builder setLocation(Location location) {
            this.mLocation = location;
            return this;
        }
        /**
         * Null, empty and repeated ids are skipped; adding "a", "", "a" leaves the list as ["a"].
         */
        public Builder addTestDevice(String deviceId) {
            if (!TextUtils.isEmpty(deviceId) && !mDeviceIdList.contains(deviceId)) {
                mDeviceIdList.add(deviceId);
            }
            return this;
        }

        private Location getLocation() {
            return this.mLocation;
        }
        public List<String> getTestDevice() {
            return mDeviceIdList;
        }

        public HkAdRequest build() {
            return new HkAdRequest(this);
        }
    }

}
