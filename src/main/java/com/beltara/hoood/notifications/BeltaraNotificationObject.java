/*
 * Holds the display, tracking and behaviour settings of one notification as a Parcelable. That
 * lets it travel in intent extras such as beltara_object, and CREATOR rebuilds it on the receiving
 * side. Fields start as empty strings, zeros, null tracker lists or a fixed three-value vibration
 * array. Getters and setters read and write them without validation. writeToParcel and the private
 * parcel constructor must handle the same fields in the same order. getClickTracker, getImpTracker
 * and toString show only the first entry of each tracker list.
 */
package com.beltara.hoood.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class BeltaraNotificationObject implements Parcelable {

    /**
     * String fields default to empty, but setters accept null. A null written by writeString comes
     * back as null from readString, so an unparcelled object can hold null strings.
     */
    private String mObject = "";
    private String mTitle = "";
    private String mImage = "";
    private String mIcon = "";
    private String mDescription = "";
    private String mActions = "";
    private String mUrl = "";
    /**
     * The tracker lists have no default and stay null until a setter or the parcel supplies them.
     * getClickTracker and getImpTracker check for null before reading.
     */
    private ArrayList<String> mClickTrackerArray;
    private ArrayList<String> mImpTrackerArray;
    private String mTag = "";
    private String mTitleColor = "";
    private String mDescriptionColor = "";
    private String mAppNameColor = "";
    private String mStyle = "";
    private String mMultiMessageIndicator = "";
    private String mMultiMessageNext = "";
    private String mMultiMessagePrevious = "";
    private String mCustomData = "";
    private String mSound = "";
    private String mTaskId = "";
    private String mRepeatOnClick = "";
    /**
     * Silent and renotify are kept as ints, not booleans, and both default to 0. They are
     * parcelled with writeInt, so any int value survives the round trip.
     */
    private int mSilent = 0;
    private int mRenotify = 0;
    private int mCLayout = 0;
    private int mELayout = 0;
    private int mNotificationId = 0;
    /**
     * The default vibration array holds three values: 0, then 1000 and 1000. setVibration swaps in
     * the caller's array reference rather than copying it.
     */
    private long[] mVibration = new long[]{0, 1000, 1000};

    /**
     * Android calls this creator to rebuild the object from a Parcel, for example when
     * getParcelableExtra reads beltara_object. newArray only allocates an array of the requested
     * size.
     */
    public static final Creator<BeltaraNotificationObject> CREATOR = new Creator<BeltaraNotificationObject>() {
        @Override
        public BeltaraNotificationObject createFromParcel(Parcel in) {
            return new BeltaraNotificationObject(in);
        }

        @Override
        public BeltaraNotificationObject[] newArray(int size) {
            return new BeltaraNotificationObject[size];
        }
    };

    public String getActions() {
        return mActions;
    }

    public String getAppNameColor() {
        return mAppNameColor;
    }

    public int getCLayout() {
        return mCLayout;
    }

    public String getClickTracker() {
        // Returns only the first tracker, or an empty string when the list is null or empty. For
        // example, a list [a, b] yields a, and b is ignored.
        return mClickTrackerArray != null && mClickTrackerArray.size() > 0 ? mClickTrackerArray.get(0) : "";
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes affect this object.
     */
    public ArrayList<String> getClickTrackerArray() {
        return mClickTrackerArray;
    }

    public String getCustomData() {
        return mCustomData;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionColor() {
        return mDescriptionColor;
    }

    public int getELayout() {
        return mELayout;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getImage() {
        return mImage;
    }

    public String getImpTracker() {
        // Works like getClickTracker but on the impression list: the first entry, or an empty
        // string for a null or empty list.
        return mImpTrackerArray != null && mImpTrackerArray.size() > 0 ? mImpTrackerArray.get(0) : "";
    }

    public ArrayList<String> getImpTrackerArray() {
        return mImpTrackerArray;
    }

    public String getMultiMessageIndicator() {
        return mMultiMessageIndicator;
    }

    public String getMultiMessageNext() {
        return mMultiMessageNext;
    }

    public String getMultiMessagePrevious() {
        return mMultiMessagePrevious;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public String getObject() {
        return mObject;
    }

    public int getRenotify() {
        return mRenotify;
    }

    public String getRepeatOnClick() {
        return mRepeatOnClick;
    }

    public int getSilent() {
        return mSilent;
    }

    public String getSound() {
        return mSound;
    }

    public String getStyle() {
        return mStyle;
    }

    public String getTag() {
        return mTag;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleColor() {
        return mTitleColor;
    }

    public String getUrl() {
        return mUrl;
    }

    public long[] getVibration() {
        return mVibration;
    }

    public boolean isLocalResource(String resourceName) {
        // True only for names starting with the beltara_ prefix. A null argument throws
        // NullPointerException.
        return resourceName.startsWith("beltara_");
    }

    public void setActions(String actions) {
        mActions = actions;
    }

    public void setAppNameColor(String appNameColor) {
        mAppNameColor = appNameColor;
    }

    public void setCLayout(int CLayout) {
        mCLayout = CLayout;
    }

    /**
     * Stores the caller's list reference, so later edits to that list show through
     * getClickTrackerArray and are written by writeToParcel.
     */
    public void setClickTrackerArray(ArrayList<String> clickTracker) {
        mClickTrackerArray = clickTracker;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDescriptionColor(String descriptionColor) {
        mDescriptionColor = descriptionColor;
    }

    public void setELayout(int ELayout) {
        mELayout = ELayout;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setImpTrackerArray(ArrayList<String> impTracker) {
        mImpTrackerArray = impTracker;
    }

    public void setMultiMessageIndicator(String multiMessageIndicator) {
        mMultiMessageIndicator = multiMessageIndicator;
    }

    public void setMultiMessageNext(String multiMessageNext) {
        mMultiMessageNext = multiMessageNext;
    }

    public void setMultiMessagePrevious(String multiMessagePrevious) {
        mMultiMessagePrevious = multiMessagePrevious;
    }

    public void setNotificationId(int notificationId) {
        mNotificationId = notificationId;
    }

    public void setObject(String object) {
        mObject = object;
    }

    public void setRenotify(int renotify) {
        mRenotify = renotify;
    }

    public void setRepeatOnClick(String repeatOnClick) {
        mRepeatOnClick = repeatOnClick;
    }

    public void setSilent(int silent) {
        mSilent = silent;
    }

    public void setSound(String sound) {
        mSound = sound;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleColor(String titleColor) {
        mTitleColor = titleColor;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVibration(long[] vibration) {
        mVibration = vibration;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a JSON-like string from a subset of fields, inserting values by plain
        // concatenation. The trackers show only their first entries, through the getters.
        return "\n" +
                "{\"title\":\"" + mTitle + "\"," +
                "\n\"description\":\"" + mDescription + "\"," +
                "\n\"image\":\"" + mImage + "\"," +
                "\n\"icon\":\"" + mIcon + "\"," +
                "\n\"action\":\"" + mActions + "\"," +
                "\n\"url\":\"" + mUrl + "\"," +
                "\n\"imp tracker\":\"" + getImpTracker() + "\"," +
                "\n\"click tracker\":\"" + getClickTracker() + "\"" +
                "silent\":\"" + mSilent + "\"," +
                "\n\"sound\":\"" + mSound + "\"," +
                "\n\"tag\":\"" + mTag + "\"," +
                "\n\"renotify\":\"" + mRenotify + "\"," +
                "\n\"style\":\"" + mStyle + "\"," +
                "\n\"mMultiMessageNext\":\"" + mMultiMessageNext + "\"," +
                "\n\"mMultiMessagePrevious\":\"" + mMultiMessagePrevious + "\"," +
                "\n\"}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the read order in the parcel constructor, field for field. A
        // field added in one place but not at the same position in the other would make every
        // later read take the wrong value.
        parcel.writeString(this.mObject);
        parcel.writeString(this.mTitle);
        parcel.writeString(this.mImage);
        parcel.writeString(this.mIcon);
        parcel.writeString(this.mDescription);
        parcel.writeString(this.mActions);
        parcel.writeString(this.mUrl);
        // writeStringList accepts a null list, which createStringArrayList later returns as null,
        // so null tracker lists survive the round trip.
        parcel.writeStringList(this.mClickTrackerArray);
        parcel.writeStringList(this.mImpTrackerArray);
        parcel.writeInt(this.mSilent);
        // writeLongArray handles a null array, and createLongArray then returns null, so
        // getVibration can return null after unparcelling.
        parcel.writeLongArray(this.mVibration);
        parcel.writeString(this.mTag);
        parcel.writeInt(this.mRenotify);
        parcel.writeString(this.mAppNameColor);
        parcel.writeString(this.mTitleColor);
        parcel.writeString(this.mDescriptionColor);
        parcel.writeInt(this.mCLayout);
        parcel.writeInt(this.mELayout);
        parcel.writeString(this.mSound);
        parcel.writeString(this.mStyle);
        parcel.writeString(this.mMultiMessageIndicator);
        parcel.writeString(this.mMultiMessageNext);
        parcel.writeString(this.mMultiMessagePrevious);
        parcel.writeString(this.mCustomData);
        parcel.writeInt(this.mNotificationId);
        parcel.writeString(this.mTaskId);
        parcel.writeString(this.mRepeatOnClick);
    }

    /**
     * The public no-argument constructor leaves every field at its declared default. The parcel
     * constructor is private and is reached only through CREATOR.
     */
    public BeltaraNotificationObject() {
    }

    private BeltaraNotificationObject(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes, starting with mObject and ending with
        // mRepeatOnClick.
        this.mObject = parcel.readString();
        this.mTitle = parcel.readString();
        this.mImage = parcel.readString();
        this.mIcon = parcel.readString();
        this.mDescription = parcel.readString();
        this.mActions = parcel.readString();
        this.mUrl = parcel.readString();
        this.mClickTrackerArray = parcel.createStringArrayList();
        this.mImpTrackerArray = parcel.createStringArrayList();
        this.mSilent = parcel.readInt();
        this.mVibration = parcel.createLongArray();
        this.mTag = parcel.readString();
        this.mRenotify = parcel.readInt();
        this.mAppNameColor = parcel.readString();
        this.mTitleColor = parcel.readString();
        this.mDescriptionColor = parcel.readString();
        this.mCLayout = parcel.readInt();
        this.mELayout = parcel.readInt();
        this.mSound = parcel.readString();
        this.mStyle = parcel.readString();
        this.mMultiMessageIndicator = parcel.readString();
        this.mMultiMessageNext = parcel.readString();
        this.mMultiMessagePrevious = parcel.readString();
        this.mCustomData = parcel.readString();
        this.mNotificationId = parcel.readInt();
        this.mTaskId = parcel.readString();
        this.mRepeatOnClick = parcel.readString();
    }
}
