/*
 * Mutable holder that ties a download id to a package name, version code and notification id. The
 * class has bean accessors and public fields.
 */
package com.bravimex.library.firebase;

public class DownloadItem {
    /**
     * The long defaults to 0 and the strings default to null until their setters run. The version
     * code is kept as a String, so comparing versions needs parsing.
     */
    public long downloadId;
    public String versionCode;
    public String packageName;
    public String notificationId;

    public long getDownloadId() {
        return downloadId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setDownloadId(final long downloadId) {
        this.downloadId = downloadId;
    }

    public void setNotificationId(final String notificationId) {
        this.notificationId = notificationId;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(final String versionCode) {
        this.versionCode = versionCode;
    }
}
