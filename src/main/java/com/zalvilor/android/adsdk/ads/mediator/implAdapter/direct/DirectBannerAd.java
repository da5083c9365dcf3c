/*
 * Holds the text, image URLs, colours, click target and tappable views of one direct banner ad as
 * plain mutable fields. setViews passes the views on to a ClickableViewsListener, so setListener
 * has to run before setViews for that hand-off to happen. The ClickListener kept here is stored so
 * other code can fetch it through getClickListener when a view is tapped, and destroy clears it.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

import android.view.View;

import java.util.List;

public class DirectBannerAd {

    /**
     * Set only through the protected setListener; while it is null, setViews stores the list and
     * tells no one.
     */
    private ClickableViewsListener mListener;
    private String mTitle;
    private String mBody;
    private String mBtnContent;
    private String mBgUrl;
    private String mCpBgUrl;
    private String mTitleIconUrl;
    private String mGotoUrl;
    private String mMiddleTitle;
    private String mMiddleText;
    private String mBtnColor;
    /**
     * Plain int that defaults to 0 until setUrlType is called; this class attaches no meaning to
     * its values.
     */
    private int urlType;

    /**
     * Stored for other code to read with getClickListener; destroy resets it to null.
     */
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
    public String getCpBgUrl() {
        return mCpBgUrl;
    }

    public void setCpBgUrl(String cpBgUrl) {
        this.mCpBgUrl = cpBgUrl;
    }
    public String getBtnColor() {
        return mBtnColor;
    }

    public void setBtnColor(String btnC) {
        this.mBtnColor = btnC;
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
     * Protected, so only this package or a subclass can attach it; it must be set before setViews,
     * because setViews notifies only a listener that is already present.
     */
    protected void setListener(ClickableViewsListener mListener) {
        this.mListener = mListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }
    /**
     * Respond this method to destroy stuff.
     */
    public void destroy() {
        try {

            // Clears only the click listener; the views, the ClickableViewsListener and every
            // content field keep their values.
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
        // Keeps the caller's list reference as given, and the listener receives that same
        // reference, including a null.
        this.views = views;

        if (mListener != null) {
            mListener.onClickableView(views);
        }
    }

    public ClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    public String toString() {
        // Prints only the title, body, button text, background, icon and goto URLs, listener,
        // urlType and views under the DirectNativeAd prefix; colour, middle texts and the cp
        // background are not included.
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
