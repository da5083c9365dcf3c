/*
 * Draws a filled circle, optionally ringed, centered in the view and scaled about a pivot half a
 * radius above its center, and builds two cached AnimatorSets that drive its color, scale and ring
 * flag. getRocketAnim fades the fill color in, then grows the circle to MAX_SCALE and shows the
 * ring. getRocketCloseAnim cancels that set, hides the ring, shrinks the circle back and then runs
 * the color animation. Each animator update writes a field and calls invalidate, so onDraw reads
 * circleColor, scale and ringVisible as the animations last left them. The radius comes from a
 * styled attribute and can be replaced with setCircleRadius.
 */
package com.ralsalia.calculator.boost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.util.StatusBarHelper;

public class RocketCircleView extends View {

	/**
	 * Largest scale factor reached by the open animation; getScaleCircleRadius also uses it to
	 * size content placed around the grown circle.
	 */
	private static final float MAX_SCALE = 2.6f;
	private int circleRadius;
	private AnimatorSet rocketAnim;
	private AnimatorSet rocketCloseAnim;
	private float scale = 1f;
	/**
	 * Set when the grow animation ends and cleared when the shrink starts, so the stroke ring
	 * shows only while the circle is fully grown.
	 */
	private boolean ringVisible = false;

	private static final int COLOR_CIRCLE_END = Color.parseColor("#404660");
	private static final int COLOR_STROKE = Color.parseColor("#aab2d4");

	/**
	 * The leading 00 alpha makes the start color fully transparent, so the fill fades in from
	 * nothing.
	 */
	private static final int COLOR_CIRCLE_START = Color.parseColor("#00121f32");
	/**
	 * Current fill color, written by the color animators; it stays 0 (transparent) until one runs,
	 * so nothing visible is drawn before an animation starts.
	 */
	private int circleColor;

	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point center = new Point();

	public RocketCircleView(Context context) {
		this(context, null);
	}

	public RocketCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);

		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3f);
		strokePaint.setColor(COLOR_STROKE);
	}

	/**
	 * Reads the radius in pixels from the BoostEngineRocketBackgroundView styleable at index 3,
	 * falling back to 10dp converted with StatusBarHelper.dpToPx; the TypedArray is recycled even
	 * if reading throws.
	 */
	public void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BoostEngineRocketBackgroundView);

		try {
			circleRadius = a.getDimensionPixelOffset(3, StatusBarHelper.dpToPx(context, 10f));
		} finally {
			a.recycle();
		}
	}

	/**
	 * Builds the open sequence once and returns the same instance on later calls, so every caller
	 * shares its listeners and state: a 500 ms color fade, then a 250 ms scale from 1 to
	 * MAX_SCALE.
	 */
	public AnimatorSet getRocketAnim() {

		if (rocketAnim == null) {

			ValueAnimator colorAnim = ValueAnimator.ofInt(COLOR_CIRCLE_START, COLOR_CIRCLE_END);
			colorAnim.setDuration(500);
			colorAnim.setInterpolator(new LinearInterpolator());
			// ArgbEvaluator blends each channel separately; without it ofInt would interpolate the
			// packed int and pass through unrelated colors.
			colorAnim.setEvaluator(new ArgbEvaluator());
			colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					circleColor = value;
					invalidate();
				}
			});

			ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, MAX_SCALE);
			scaleAnim.setDuration(250);
			scaleAnim.setInterpolator(new LinearInterpolator());
			scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scale = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			// Showing the ring only at the end keeps the stroke from being drawn while the circle
			// is still growing.
			scaleAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					ringVisible = true;
				}
			});

			rocketAnim = new AnimatorSet();
			rocketAnim.playSequentially(colorAnim, scaleAnim);
		}

		return rocketAnim;
	}

	/**
	 * Cancels the open sequence first so its updates stop writing scale and color, then lazily
	 * builds the close sequence: a 250 ms shrink from MAX_SCALE to 1, followed by the 500 ms color
	 * animation.
	 */
	public AnimatorSet getRocketCloseAnim() {

		if (rocketAnim != null) {
			rocketAnim.cancel();
		}

		if (rocketCloseAnim == null) {

			ValueAnimator colorAnim = ValueAnimator.ofInt(COLOR_CIRCLE_START, COLOR_CIRCLE_END);
			colorAnim.setDuration(500);
			colorAnim.setInterpolator(new LinearInterpolator());
			colorAnim.setEvaluator(new ArgbEvaluator());
			colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					circleColor = value;
					invalidate();
				}
			});

			ValueAnimator scaleAnim = ValueAnimator.ofFloat(MAX_SCALE, 1f);
			scaleAnim.setDuration(250);
			scaleAnim.setInterpolator(new LinearInterpolator());
			scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scale = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			scaleAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					ringVisible = false;
				}
			});

			rocketCloseAnim = new AnimatorSet();
			rocketCloseAnim.playSequentially(scaleAnim, colorAnim);
		}

		return rocketCloseAnim;
	}
	/**
	 * Radius of the fully grown circle in pixels, e.g. a circleRadius of 40 gives 104.
	 */
	public float getScaleCircleRadius(){
		return MAX_SCALE * circleRadius;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AnimatorUtils.cancel(rocketAnim);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		fillPaint.setColor(circleColor);
		canvas.save();
		// The pivot sits half a radius above the center (integer division), e.g. center.y 300 and
		// radius 40 pivot at y 280, so growth spreads farther below the pivot than above it.
		canvas.scale(scale, scale, center.x, center.y - circleRadius + circleRadius / 2);
		canvas.drawCircle(center.x, center.y, circleRadius, fillPaint);
		if (ringVisible) {
			// Drawn one pixel smaller than the fill radius, in the same scaled canvas, so the ring
			// grows with the circle.
			canvas.drawCircle(center.x, center.y, circleRadius - 1, strokePaint);
		}
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The center is recomputed from the measured size on each layout; onDraw uses it for both
		// the scale pivot and the circle.
		center.x = getMeasuredWidth() / 2;
		center.y = getMeasuredHeight() / 2;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
		invalidate();
	}
}
