/*
 * Describes ad slot dimensions in dp, using -1 width and -2 height as markers for full screen
 * size, as in SMART_BANNER. The getters turn these markers into the current screen size and
 * convert between dp and pixels with the display density. The class is Parcelable, writing width
 * then height, so a size can be passed through a Parcel.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class HkMediatorAdSize implements Parcelable {
    public static final HkMediatorAdSize BANNER = new HkMediatorAdSize(320, 50);
    public static final HkMediatorAdSize FULL_BANNER = new HkMediatorAdSize(360, 50);
    public static final HkMediatorAdSize LARGE_BANNER = new HkMediatorAdSize(320, 100);
    public static final HkMediatorAdSize LEADERBOARD = new HkMediatorAdSize(728, 90);
    public static final HkMediatorAdSize MEDIUM_RECTANGLE = new HkMediatorAdSize(300, 250);
    public static final HkMediatorAdSize WIDE_SKYSCRAPER = new HkMediatorAdSize(160, 600);
    public static final HkMediatorAdSize SMART_BANNER = new HkMediatorAdSize(-1, -2);

    private int width;
    private int height;

    /**
     * Accepts non-negative values or the markers -1 and -3 for width and -2 and -4 for height. For
     * example, (-5, 50) throws the width error. The constructor is private, so instances come only
     * from the constants above and the Parcel constructor.
     */
    private HkMediatorAdSize(int width, int height) {
        if (width >= 0 || width == -1 || width == -3) {
            if (height >= 0 || height == -2 || height == -4) {
                this.width = width;
                this.height = height;
            } else {
                throw new IllegalArgumentException("Invalid height for AdSize: " + height);
            }
        } else {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }
    }

    /**
     * The cast truncates, so 50 dp at density 2.625 gives 131.25, which becomes 131 pixels.
     */
    public int dip2px(int dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * The -2 marker becomes the screen height in dp. For example, 1920 pixels at density 3.0 gives
     * 640. Any other height is returned unchanged.
     */
    public int getHeight(Context context) {
        int height = this.height;
        if (height == -2) {
            return px2dip(Resources.getSystem().getDisplayMetrics().heightPixels);
        }
        return height;
    }

    /**
     * Fixed heights are scaled to pixels, and the -2 marker returns the screen height in pixels
     * directly.
     */
    public int getHeightInPixels(Context context) {
        int height = this.height;
        if (height != -2) {
            return dip2px(height);
        }
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getWidth(Context context) {
        int width = this.width;
        if (width == -1) {
            return px2dip(Resources.getSystem().getDisplayMetrics().widthPixels);
        }
        return width;
    }

    /**
     * Fixed widths are scaled with the system density. The -1 marker instead reads the width in
     * pixels from the given context's resources.
     */
    public int getWidthInPixels(Context context) {
        int width = this.width;
        if (width != -1) {
            return dip2px(width);
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The division truncates, so 1000 pixels at density 3.0 gives 333 dp.
     */
    public int px2dip(int pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, width first and
        // then height.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Reads the values back in written order and skips the range checks of the private
     * constructor.
     */
    protected HkMediatorAdSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<HkMediatorAdSize> CREATOR = new Creator<HkMediatorAdSize>() {
        @Override
        public HkMediatorAdSize createFromParcel(Parcel source) {
            return new HkMediatorAdSize(source);
        }

        @Override
        public HkMediatorAdSize[] newArray(int size) {
            return new HkMediatorAdSize[size];
        }
    };
}
