/*
 * Plain holder for upgrade data: version code and name, prompt text, url and package name.
 */
package com.ralsalia.calculator.entity;

public class UpgradeInfo {
    public long mVersionCode;
    public String mVersionName;
    public String mPrompt;
    public String mUrl;
    public String mPackageName;
}
