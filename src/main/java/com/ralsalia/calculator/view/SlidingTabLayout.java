package com.ralsalia.calculator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralsalia.calculator.listener.OnTabSelectListener;

/**
 * A scrolling strip of tab titles for a ViewPager, with an indicator bar under the current tab.
 * Text size is in pixels; indicator sizes, margins and tab padding are in dp.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mIndicatorRect = new RectF();
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    private int mCurrent;
    private float mTextSize;
    private int mSelectColor;
    private int mUnselectColor;
    private float mIndicatorHeight;
    private float mIndicatorWidth;
    private int mIndicatorGravity = Gravity.BOTTOM;
    private float mIndicatorCornerRadius;
    private float mMarginTop;
    private float mMarginBottom;
    private float mTabPadding;
    private boolean mTabSpaceEqual;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTextsize(float px) {
        mTextSize = px;
    }

    public void setTextSelectColor(int color) {
        mSelectColor = color;
    }

    public void setTextUnselectColor(int color) {
        mUnselectColor = color;
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
    }

    public void setIndicatorHeight(float dp) {
        mIndicatorHeight = dp(dp);
    }

    public void setIndicatorWidth(float dp) {
        mIndicatorWidth = dp(dp);
    }

    public void setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
    }

    public void setIndicatorCornerRadius(float dp) {
        mIndicatorCornerRadius = dp(dp);
    }

    public void setIndicatorMargin(float left, float top, float right, float bottom) {
        mMarginTop = dp(top);
        mMarginBottom = dp(bottom);
    }

    public void setTabPadding(float dp) {
        mTabPadding = dp(dp);
    }

    public void setTabSpaceEqual(boolean equal) {
        mTabSpaceEqual = equal;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        mViewPager = viewPager;
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
        mTabs.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setPadding((int) mTabPadding, 0, (int) mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() == index) {
                        if (mListener != null) mListener.onTabReselect(index);
                    } else {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            LinearLayout.LayoutParams lp = mTabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabs.addView(tab, lp);
        }
        mCurrent = mViewPager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == mCurrent ? mSelectColor : mUnselectColor);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        updateTabs();
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mCurrent);
        if (tab == null || mIndicatorHeight <= 0) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float half = (mIndicatorWidth > 0 ? mIndicatorWidth : tab.getWidth()) / 2f;
        float top = mIndicatorGravity == Gravity.TOP ? mMarginTop : getHeight() - mIndicatorHeight - mMarginBottom;
        mIndicatorRect.set(center - half, top, center + half, top + mIndicatorHeight);
        canvas.drawRoundRect(mIndicatorRect, mIndicatorCornerRadius, mIndicatorCornerRadius, mIndicatorPaint);
    }
}
