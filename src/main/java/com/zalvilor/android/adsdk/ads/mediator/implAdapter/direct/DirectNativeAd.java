/*
 * Holds one direct native ad as parsed for DirectNativeAdapter: texts, image URLs, a button
 * colour, the goto URL and a URL type that decides how that URL is opened. The adapter registers
 * itself through setListener right after creating the ad, so a later setViews call hands the
 * tappable views to the adapter and the adapter attaches its click handler. On a tap, the adapter
 * reads getClickListener, getUrlType and getGotoUrl from this object.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

import android.view.View;

import java.util.List;

public class DirectNativeAd {

    private ClickableViewsListener mListener;
    private String mTitle;
    private String mBody;
    private String mBtnContent;
    private String mBgUrl;
    /**
     * Accessed through getBtnColor and setBtnColor despite its name.
     */
    private String bottom_btn_color;
    private String mTitleIconUrl;
    /**
     * Opened by DirectNativeAdapter on a tap; for urlType 1 it is used as an app package id, for 2
     * as a web address.
     */
    private String mGotoUrl;
    private String mMiddleTitle;
    private String mMiddleText;
    /**
     * Read by DirectNativeAdapter.startWebSite: 1 opens the store page of the package in mGotoUrl,
     * 2 opens mGotoUrl as a web link, and any other value, including the default 0, opens nothing.
     */
    private int urlType;

    private ClickListener mClickListener;
    private List<View> views;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBtnContent() {
        return mBtnContent;
    }

    public void setBtnContent(String btnContent) {
        this.mBtnContent = btnContent;
    }

    public String getBgUrl() {
        return mBgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.mBgUrl = bgUrl;
    }

    public String getBtnColor() {
        return bottom_btn_color;
    }

    public void setBtnColor(String btnC) {
        this.bottom_btn_color = btnC;
    }
    public String getMTitle() {
        return mMiddleTitle;
    }

    public void setMTitle(String MTitle) {
        this.mMiddleTitle = MTitle;
    }
    public String getMText() {
        return mMiddleText;
    }

    public void setMText(String MText) {
        this.mMiddleText = MText;
    }
    public String getTitleIconUrl() {
        return mTitleIconUrl;
    }

    public void setTitleIconUrl(String titleIconUrl) {
        this.mTitleIconUrl = titleIconUrl;
    }

    public String getGotoUrl() {
        return mGotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.mGotoUrl = gotoUrl;
    }

    /**
     * Protected so DirectNativeAdapter, in the same package, can attach itself when it creates the
     * ad.
     */
    protected void setListener(ClickableViewsListener mListener) {
        this.mListener = mListener;
    }

    public ClickableViewsListener getListener() {
        return mListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }
    /**
     * Respond this method to destroy stuff.
     */
    public void destroy() {
        try {

            // Only the app's click listener is dropped; the views keep the adapter's click handler
            // until the adapter's onDestroy clears it.
            mClickListener = null;

        } catch (Exception e) {


        }
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public List<View> getViews() {
        return views;
    }

    public void setViews(List<View> views) {
        // The reference is kept, and onDestroy in the adapter later walks this same list to detach
        // click handlers.
        this.views = views;

        // With the adapter as listener, every view in the list gets the adapter as its
        // OnClickListener.
        if (mListener != null) {
            mListener.onClickableView(views);
        }
    }

    public ClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    public String toString() {
        // Prints title, body, button text, background, icon and goto URLs, listener, urlType and
        // views; the button colour and middle texts are not shown.
        return "DirectNativeAd{" +
                "mTitle='" + mTitle + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mBtnContent='" + mBtnContent + '\'' +
                ", mBgUrl='" + mBgUrl + '\'' +
                ", mTitleIconUrl='" + mTitleIconUrl + '\'' +
                ", mGotoUrl='" + mGotoUrl + '\'' +
                ", mListener=" + mListener +
                ", urlType=" + urlType +
                ", views=" + views +
                '}';
    }


}
