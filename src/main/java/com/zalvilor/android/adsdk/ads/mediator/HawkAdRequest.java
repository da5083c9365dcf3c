/*
 * Holds the settings of one ad request: the chosen adapter class with its extra Bundle, targeting
 * data such as birthday, gender, location and content URL, test device ids, a request count and a
 * duplicate-removal mode. Values are only stored and read back without validation, apart from the
 * age that is derived from the birthday. Some setters return this so calls can be chained, and
 * others return void.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.location.Location;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HawkAdRequest {

    public String testDevice;
    private String testDeviceId;
    /**
     * 发起多少次请求出去，默认为1次
     */
    private int hawkAdRequestCount = 1;

    /**
     * 选中的广告适配器类
     */
    private Class<? extends BaseAdAdapter> mClazz;

    /**
     * 随适配器一起传入的附加数据
     */
    private Bundle extraBundle;

    /**
     * 与网络请求的属性列表
     */
    private Date mBirthday;
    private Gender mGender;
    private String mContentUrl;
    private boolean mIsDesignedForFamilies;
    private Location mLocation;
    private String mRequestAgent;
    private boolean isTesting;
    private boolean isImgUrlMode;

    private Bundle mServerParmer;

    private int wipeRepeatTactices=WIPE_REPEATAD_NOT;

    private int[] testPlat = null;

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static int WIPE_REPEATAD_NOT = 0;

    public static int WIPE_REPEATAD_ALL_UNID = 1;

    public static int WIPE_REPEATAD_UNID_INSIDE = 2;

    int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;

    public int taggedForChildDirectedTreatment(){

        return TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }

    public enum Gender {
        UNKNOWN,
        MALE,
        FEMALE,
    }
    /**
     * Both addTestDevice and setTestDevice append to this list, and duplicates are kept.
     */
    private List<String> testDeviceIds = new ArrayList<>();

    /**
     * Replaces any earlier class and bundle, so only the last call takes effect, because the
     * request holds one adapter at a time.
     */
    public void addNetWork(Class<? extends BaseAdAdapter> adPlatClazz, Bundle bundle) {
        this.mClazz = adPlatClazz;
        this.extraBundle=bundle;
    }

    public HawkAdRequest addTestDevice(String deviceId){
        testDeviceIds.add(deviceId);
        return this;
    }


    public Class<? extends BaseAdAdapter> getAdapterClazz() {
        return mClazz;
    }


    /**
     * Returns null when no birthday is set. Otherwise it takes the difference in calendar years
     * and subtracts one if this year's birthday has not arrived yet. For example, a year
     * difference of 24, with the current month equal to the birth month and day 10 before birth
     * day 15, gives 23.
     */
    public Integer getAgeInYears() {
        if (mBirthday == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone and locale, so the result can differ by
        // one near a birthday depending on the device settings.
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(mBirthday);

        final Integer years = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, but both sides use it, so the comparison still holds.
        if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                        now.get(Calendar.DATE) < dob.get(Calendar.DATE))) {
            return years - 1;
        } else {
            return years;
        }
    }


    public Date getBirthday() {
        return mBirthday;
    }


    public String getContentUrl() {
        return mContentUrl;
    }


    public Bundle getExtraBundle() {
        return extraBundle;
    }


    public Gender getGender() {
        return mGender;
    }


    public int getHawkAdRequestCount() {
        return hawkAdRequestCount;
    }


    public Location getLocation() {
        return mLocation;
    }


    public String getRequestAgent() {
        return mRequestAgent;
    }


    public Bundle getServerParmer() {
        return mServerParmer;
    }


    /**
     * Returns the list itself, so changes the caller makes alter this request.
     */
    public List<String> getTestDevices() {
        return testDeviceIds;
    }

    public int[] getTestPlat() {
        return testPlat;
    }

    public int getWipeRepeatTactices() {
        return wipeRepeatTactices;
    }


    public boolean isDesignedForFamilies() {
        return mIsDesignedForFamilies;
    }

    public boolean isImgUrlMode() {
        return isImgUrlMode;
    }

    public boolean isTesting() {
        return isTesting;
    }

    public void setBirthday(Date birthday) {
        this.mBirthday = birthday;
    }


    public void setContentUrl(String contentUrl) {
        this.mContentUrl = contentUrl;
    }


    public void setDesignedForFamilies(boolean designedForFamilies) {
        this.mIsDesignedForFamilies = designedForFamilies;
    }

    public void setGender(Gender gender) {
        this.mGender = gender;
    }


    /**
     * No range check is done, so zero or a negative count is stored as given.
     */
    public HawkAdRequest setHawkAdRequestCount(int hawkAdRequestCount) {
        this.hawkAdRequestCount = hawkAdRequestCount;
        return this;
    }

    public HawkAdRequest setImgUrlMode(boolean isImgUrlMode) {
        this.isImgUrlMode = isImgUrlMode;
        return this;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }


    public void setRequestAgent(String requestAgent) {
        this.mRequestAgent = requestAgent;
    }


    public void setServerParmer(Bundle serverParmer) {
        this.mServerParmer = serverParmer;
    }


    /**
     * Appends to the list instead of replacing it, so repeated calls add up, exactly like
     * addTestDevice.
     */
    public void setTestDevice(String testDevice) {
        testDeviceIds.add(testDevice);
    }

    public void setTesting(boolean testing) {
        this.isTesting = testing;
    }

    /**
     * Accepts any int. The named values are 0, 1 and 2, and the default is WIPE_REPEATAD_NOT.
     */
    public HawkAdRequest setWipeRepeatTactices(int tactices) {
        this.wipeRepeatTactices = tactices;
        return this;
    }
}
