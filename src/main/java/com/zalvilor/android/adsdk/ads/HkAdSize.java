/*
 * Named ad sizes in dp, where SMART_BANNER uses -1 for the full screen width and -2 for an
 * adaptive height. getAdSize maps a size name to one of the shared constants. The getters turn the
 * stored values into dp or pixels for a given context, resolving the two negative markers from the
 * screen and DensityUtil. Instances are Parcelable and write width, then height.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.adsdk.ads.util.DensityUtil;

public final class HkAdSize implements Parcelable {

    public static final HkAdSize BANNER = new HkAdSize(320, 50);

    public static final HkAdSize FULL_BANNER = new HkAdSize(468, 60);

    public static final HkAdSize LARGE_BANNER = new HkAdSize(320, 100);

    public static final HkAdSize LEADERBOARD = new HkAdSize(728, 90);

    public static final HkAdSize MEDIUM_RECTANGLE = new HkAdSize(300, 250);

    public static final HkAdSize WIDE_SKYSCRAPER = new HkAdSize(160, 600);

    /**
     * 自适应高度
     */
    public static final HkAdSize SMART_BANNER = new HkAdSize(-1, -2);

    private int width;
    private int height;

    private HkAdSize(int width, int height) {
        // Negative values are allowed only as markers: -1 or -3 for width, and -2 or -4 for
        // height. For example, new HkAdSize(-5, 50) throws.
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }

        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }

        this.width = width;
        this.height = height;
    }

    public static HkAdSize getAdSize(String adSizeStr) {
        HkAdSize result = null;
        // Null or empty input returns null, while any other unknown name throws. Matching is exact
        // and case-sensitive, so "banner" throws.
        if( null != adSizeStr && !"".equals(adSizeStr)) {
            if("BANNER".equals(adSizeStr)) {
                result = HkAdSize.BANNER;
            } else if("FULL_BANNER".equals(adSizeStr)) {
                result = HkAdSize.FULL_BANNER;
            } else if("LARGE_BANNER".equals(adSizeStr)) {
                result = HkAdSize.LARGE_BANNER;
            } else if("LEADERBOARD".equals(adSizeStr)) {
                result = HkAdSize.LEADERBOARD;
            }else if("MEDIUM_RECTANGLE".equals(adSizeStr)) {
                result = HkAdSize.MEDIUM_RECTANGLE;
            } else if("WIDE_SKYSCRAPER".equals(adSizeStr)) {
                result = HkAdSize.WIDE_SKYSCRAPER;
            }
            else if("SMART_BANNER".equals(adSizeStr)) {
                result = HkAdSize.SMART_BANNER;
            } else {
                throw new IllegalArgumentException("Invalid string for adSize");
            }
        }

        return result;
    }

    public int getHeight(Context context) {
        // DensityUtil gives the smart banner height in pixels, and it is converted back to dp
        // here.
        if (this.height == -2) {
            return DensityUtil.px2dip(context, DensityUtil.getSmartBannerHeight(context));
        }
        return this.height;
    }

    public int getHeightInPixels(Context context) {
        // Fixed heights are converted from dp, while the -2 marker's height is already in pixels
        // and is returned as is.
        return this.height != -2 ? DensityUtil.dip2px(context, this.height) : DensityUtil.getSmartBannerHeight(context);
    }

    public int getWidth(Context context) {
        // -1 means the full screen width, taken from the display metrics in pixels and converted
        // to dp.
        if (this.width == -1) {
            int widthInPixels = context.getResources().getDisplayMetrics().widthPixels;
            return DensityUtil.px2dip(context, widthInPixels);
        }

        return this.width;
    }

    public int getWidthInPixels(Context context) {
        // Mirrors getWidth: dp widths become pixels, while -1 returns the screen width in pixels
        // directly.
        return this.width != -1 ? DensityUtil.dip2px(context, this.width) : context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.width);
        out.writeInt(this.height);
    }

    public static final Parcelable.Creator<HkAdSize> CREATOR = new Parcelable.Creator<HkAdSize>() {
        @Override
        public HkAdSize createFromParcel(Parcel in) {
            return new HkAdSize(in);
        }

        @Override
        public HkAdSize[] newArray(int size) {
            return new HkAdSize[size];
        }
    };

    /**
     * Reads width, then height, the order writeToParcel writes them; no range check is made on
     * this path.
     */
    protected HkAdSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }
}
