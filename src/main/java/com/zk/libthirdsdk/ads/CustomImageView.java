/*
 * Measures as a LinearLayout that takes its width from the parent's constraint and forces its
 * height to 9/16 of that width, so the children are laid out in a fixed 16:9 box. For example, a
 * 1080 px width gives 1080 * 9 / 16 = 607.5, which integer division truncates to 607 px.
 */
package com.zk.libthirdsdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomImageView  extends LinearLayout {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize returns the spec's size for AT_MOST and EXACTLY and
        // returns 0 for UNSPECIFIED; this is only a first pass to learn the width, and
        // super.onMeasure replaces it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // Height is 9/16 of the width.
        int heightMeasureSpecAd = MeasureSpec.makeMeasureSpec(childWidthSize * 9 / 16, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpecAd);
    }
}
