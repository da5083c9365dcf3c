package com.zalvilor.android.adsdk.ads.nativ;

import com.zalvilor.android.adsdk.ads.entity.Image;

import java.util.List;

/**
 * A native ad of the SDK's own servers (house, default and S2S ads): the texts, rating and images
 * the loaders copy from the server's data.
 */
public class HawkNativeAd implements INativeAd {

    /**
     * Extras key under which the loaders hand an adapter the SDK's own unit id.
     */
    public static final String HAWK_UNID = "hawkUnid";

    private String adTitle;
    private String adDescription;
    private String callToAction;
    private double adStarRate;
    private List<Image> adIcons;
    private List<Image> adImages;

    @Override
    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    @Override
    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    @Override
    public String getAdCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    @Override
    public double getAdStarRate() {
        return adStarRate;
    }

    public void setAdStarRate(double adStarRate) {
        this.adStarRate = adStarRate;
    }

    @Override
    public List<Image> getAdIcons() {
        return adIcons;
    }

    public void setAdIcons(List<Image> adIcons) {
        this.adIcons = adIcons;
    }

    @Override
    public List<Image> getAdImages() {
        return adImages;
    }

    public void setAdImages(List<Image> adImages) {
        this.adImages = adImages;
    }
}
