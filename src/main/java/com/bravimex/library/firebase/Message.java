package com.bravimex.library.firebase;

import java.io.Serializable;

public class Message implements Serializable {

    public final static String APP_NAME = "appName";
    public final static String APP_PACKAGE = "appPackage";
    public final static String APP_VERSION = "appVersion";
    public final static String PIC = "pic";
    public final static String LANGUAGE = "language";
    public final static String MSG = "msg";
    public final static String OPEN_CONFIGURE = "openConfigure";
    public final static String DOWNLOAD_CONFIGURE = "downloadConfigure";

    public int id;
    public String deeplink;
    public String appName;
    public String appSize;
    public String appPackage;
    public String appVersion;
    public String pic;
    public String msg;
    public String language;
    public String openDisplay;
    public String openClick;
    public String openPostback;
    public String openConfigure;
    public String downDisplay;
    public String downClick;
    public String downPostback;
    public String downloadConfigure;
    public String mStatus;
    public int mStatusCode;

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDownClick() {
        return downClick;
    }

    public String getDownDisplay() {
        return downDisplay;
    }

    public String getDownPostback() {
        return downPostback;
    }

    public String getDownloadConfigure() {
        return downloadConfigure;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getMsg() {
        return msg;
    }

    public String getOpenClick() {
        return openClick;
    }

    public String getOpenConfigure() {
        return openConfigure;
    }

    public String getOpenDisplay() {
        return openDisplay;
    }

    public String getOpenPostback() {
        return openPostback;
    }

    public String getPic() {
        return pic;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setAppName(String mAppName) {
        this.appName = mAppName;
    }

    public void setAppPackage(String mAppPackage) {
        this.appPackage = mAppPackage;
    }

    public void setAppSize(String mAppSize) {
        this.appSize = mAppSize;
    }

    public void setAppVersion(String mAppVersion) {
        this.appVersion = mAppVersion;
    }

    public void setDeeplink(String mDeeplink) {
        this.deeplink = mDeeplink;
    }

    public void setDownClick(String mDownClick) {
        this.downClick = mDownClick;
    }

    public void setDownDisplay(String mDownDisplay) {
        this.downDisplay = mDownDisplay;
    }

    public void setDownPostback(String mDownPostback) {
        this.downPostback = mDownPostback;
    }

    public void setDownloadConfigure(String mDownloadConfigure) {
        this.downloadConfigure = mDownloadConfigure;
    }

    public void setId(int mId) {
        this.id = mId;
    }

    public void setLanguage(String mLanguage) {
        this.language = mLanguage;
    }

    public void setMsg(String mmsg) {
        this.msg = mmsg;
    }

    public void setOpenClick(String mOpenClick) {
        this.openClick = mOpenClick;
    }

    public void setOpenConfigure(String mOpenConfigure) {
        this.openConfigure = mOpenConfigure;
    }

    public void setOpenDisplay(String mOpenDisplay) {
        this.openDisplay = mOpenDisplay;
    }

    public void setOpenPostback(String mOpenPostback) {
        this.openPostback = mOpenPostback;
    }

    public void setPic(String mPic) {
        this.pic = mPic;
    }

    public final void setStatus(int statusCode) {
        String status = null;
        switch (statusCode) {
            case 10:
                status = "displayed";
                break;
            case 11:
                status = "clicked";
                break;
            case 12:
                status = "dismissed";
                break;
            case 13:
                status = "installed";
                break;
            case 15:
                status = "launched";
                break;
        }

        this.mStatusCode = statusCode;
        this.mStatus = status;
    }

    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }
}
