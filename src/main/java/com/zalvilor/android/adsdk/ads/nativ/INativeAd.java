/*
 * Read-only accessors for a loaded native ad's text, star rating, icons and images.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import com.zalvilor.android.adsdk.ads.entity.Image;

import java.util.List;

public interface INativeAd {

    String getAdTitle();

    String getAdDescription();

    String getAdCallToAction();

    double getAdStarRate();

    List<Image> getAdIcons();

    List<Image> getAdImages();

}
