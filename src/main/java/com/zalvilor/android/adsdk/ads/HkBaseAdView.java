/*
 * Hosts a single ad child view and hands every ad operation to an AdViewCore created in the
 * constructor. Each public method forwards to that core only when it exists. Most of them catch
 * and print exceptions, so callers see no failures. If the context is null, the core is never
 * built: every method then does nothing and the getters return null. onMeasure sizes the view from
 * its first visible child, or from the configured ad size when there is none, and onLayout centres
 * that child.
 */
package com.zalvilor.android.adsdk.ads;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.zalvilor.android.adsdk.ads.core.AdViewCore;
import com.zalvilor.android.adsdk.ads.device.AdLog;

/**
 * 实时加载广告位,非缓存加载广告位的基类
 */
public class HkBaseAdView extends ViewGroup {

    // The core ad view functionality.
    private AdViewCore adViewCore;

    /**
     * Constructs an {@code HkBaseAdView} object.
     *
     * @param context    The Context the view is running in, through which it can
     *                   access the current theme, resources, etc.
     */
    public HkBaseAdView(Context context) {
        super(context);
        // The check can only come after super, because Java requires super first; returning here
        // leaves adViewCore null, which turns every later method into a no-op.
        if (context == null) {
            AdLog.warn("param error : %s", "context can not be null");
            return;
        }
        // The core gets a reference to this view; null takes the place of the attribute set that
        // the layout constructor passes.
        adViewCore = new AdViewCore(this, null);
    }

    /**
     * Constructs an {@code HkBaseAdView} object from layout attributes.
     *
     * @param attrs attrs
     */
    public HkBaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            AdLog.warn("param error : %s", "context can not be null");
            return;
        }
        // Layout attributes go to the core unchanged, so any ad settings declared in XML are
        // handled there rather than here.
        adViewCore = new AdViewCore(this, attrs);
    }

    /**
     * Constructs an {@code HkBaseAdView} object with the given ad unit id and size name.
     * {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#AdViewCore(HkBaseAdView, String, String)}
     */
    public HkBaseAdView(Context context, @NonNull String adUnitId, @NonNull String adSizeName) {
        super(context);
        if (context == null) {
            AdLog.warn("param error : %s", "context can not be null");
            return;
        }
        // The @NonNull hints are not enforced here; the unit id and size name are passed to the
        // core as given.
        adViewCore = new AdViewCore(this, adUnitId, adSizeName);
    }


    /**
     * 关闭广告视图
     */

    public void close() {
        // Exceptions from closing are printed and swallowed, so a failed close leaves no trace for
        // the caller.
        try {
            if (adViewCore != null) {
                adViewCore.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 销毁广告视图
     */
    public void destory() {
        // Unlike the other forwarders, this one has no try/catch, so an exception from the core's
        // destroy reaches the caller.
        if (adViewCore != null) {
            adViewCore.destroy();
        }
    }


    /**
     * Get adsize {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#getAdSize()}.
     */
    public HkAdSize getAdSize() {
        // Yields null both when there is no core and when the core throws; onMeasure relies on
        // that null to skip the size fallback.
        try {
            if (adViewCore != null) {
                return adViewCore.getAdSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get adunitId {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#getAdUnitId()}.
     */
    public String getAdUnitId() {
        try {
            if (adViewCore != null) {
                return adViewCore.getAdUnitId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests a new ad {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#loadAd(HkAdRequest)}.
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd(HkAdRequest adRequest) {
        // Requires the INTERNET permission; the request object is passed through as is.
        try {
            if (adViewCore != null) {
                adViewCore.loadAd(adRequest);
            }
        } catch (Exception e) {
            // A load that throws becomes an onAdFailedLoad callback with code 5 when a listener is
            // set; the exception is printed only when no listener exists.
            if (adViewCore.getAdListener() != null) {
                adViewCore.getAdListener().onAdFailedLoad(5);
            } else
                e.printStackTrace();
        }

    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first child is measured and placed; any further children are left unlaid.
        final View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            // Centres the child using the child's own measured size. For example, bounds 0..400
            // with a measured width of 320 give childLeft = (400 - 0 - 320) / 2 = 40.
            final int childLeft = (right - left - width) / 2;
            // A child larger than the bounds gets a negative offset and overflows evenly: bounds
            // 0..50 with height 100 give (50 - 0 - 100) / 2 = -25.
            final int childTop = (bottom - top - height) / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both start at zero, so with no visible child and no ad size the result falls back to the
        // suggested minimum.
        int width = 0;
        int height = 0;
        final View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            // The child is measured against this view's own specs, so its measured size is what
            // the layout below centres.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        } else {
            // With no visible child yet, space is reserved from the ad size in pixels for this
            // context, so the slot keeps its size before content arrives.
            final HkAdSize adSize = getAdSize();
            if (adSize != null) {
                final Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        }

        // Raises the size to any minimum set on the view, for example through setMinimumWidth.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        // resolveSize gives the spec priority: a wanted 320 under AT_MOST 300 becomes 300, under
        // EXACTLY 400 becomes 400, and under UNSPECIFIED stays 320.
        setMeasuredDimension(
                // This view does not support padding and margin.
                resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }


    /**
     * Pauses the ad {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#pause()}.
     */
    public void pause() {
        try {
            if (adViewCore != null) {
                adViewCore.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resume the ad {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#resume()}.
     */
    public void resume() {
        try {
            if (adViewCore != null) {
                adViewCore.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set listener {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#setAdListener(HkAdListener)}.
     */
    public void setAdListner(HkAdListener adListener) {
        // The method name is kept as setAdListner; it calls the core's setAdListener, whose
        // listener loadAd uses for failure callbacks.
        try {
            if (adViewCore != null) {
                adViewCore.setAdListener(adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set adsize {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#setAdSize(HkAdSize)}.
     */

    public void setAdSize(HkAdSize adSize) {
        try {
            if (adViewCore != null) {
                adViewCore.setAdSize(adSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set adunitId {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#setAdUnitId(String)}.
     */
    public void setAdUnitId(String adUnitId) {
        try {
            if (adViewCore != null) {
                adViewCore.setAdUnitId(adUnitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the ad {@link com.zalvilor.android.adsdk.ads.core.AdViewCore#show()}.
     */
    public void show() {
        // Displays whatever the core has loaded; like the other forwarders it does nothing without
        // a core.
        try {
            if (adViewCore != null) {
                adViewCore.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
