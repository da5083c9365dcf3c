/*
 * Serializable holder for one advertising entry: id, icon, name, type, url and keywords, all
 * public strings, with a toString that prints each field and shows a null field as the text null.
 */
package com.ralsalia.calculator.entity;

import java.io.Serializable;

public class AdvertisingBean implements Serializable {
    public String mKeywords;
    public String mName;
    public String mIcon;
    public String mId;
    public String mType;
    public String mUrl;

    @Override
    public String toString() {
        return "AdvertisingBean{" +
                "mId='" + mId + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mKeywords='" + mKeywords + '\'' +
                '}';
    }
}
