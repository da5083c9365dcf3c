/*
 * Draws vertical streaks that scroll down in an endless loop. Two sets of random lines are used,
 * one drawn at scrollOffset and the other one view height above it. A repeating animator drives
 * scrollOffset from 0 to the view height every 800 ms. On each repeat, the set that has just left
 * the bottom is refilled with new random lines and the swapped flag flips, so the two sets take
 * turns. Line count, colour and lengths come from styled attributes, and the line sizes come from
 * onMeasure.
 */
package com.ralsalia.calculator.boost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralsalia.calculator.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class RocketBackgroundView extends View {

    /**
     * Minimum line length in pixels used when the attribute is absent.
     */
    private static final int DEFAULT_MIN_LENGTH = 100;
    private int lineCount;
    /**
     * One vertical streak at x offsetX, running from startY down to startY + length.
     */
    static class Line {
        public Line(float offsetX, float startY, float length) {
            this.offsetX = offsetX;
            this.startY = startY;
            this.length = length;
        }

        float offsetX;
        float startY;
        float length;
    }
    //minimum line length
    private int minLength;
    //maximum line length
    private int maxLength;
    private int lineColor;
    Line[] lines;
    /**
     * Second set, with twice as many lines as the first.
     */
    Line[] altLines;
    //直线倍数
    private float lengthRatio;

    /**
     * Repeats from 0 to viewHeight every 800 ms; its value becomes scrollOffset.
     */
    ValueAnimator scrollAnim;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Random random;
    private int viewWidth;
    private int viewHeight;
    private int scrollOffset;
    /**
     * False while lines is drawn at scrollOffset and altLines one height above it; each repeat
     * flips it.
     */
    private boolean swapped = false;

    public RocketBackgroundView(Context context) {
        this(context, null);
    }

    public RocketBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        random = new Random(SystemClock.currentThreadTimeMillis());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
    }

    private void drawLines(Canvas canvas, Line[] lines) {
        for (int i = 0; i < lines.length; ++i) {
            Line line = lines[i];
            canvas.drawLine(
                    line.offsetX, // start X
                    line.startY, // start Y
                    line.offsetX, // end X
                    line.startY + line.length, // end Y
                    paint
            );
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index into the styleable array, with these defaults: 0 colour
        // (red), 1 length ratio (2.0), 2 minimum length (100 px), 3 line count (5).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoostEngineRocketBackgroundView);
        try {
            lineCount = a.getInt(3, 5);
            lineColor = a.getColor(0, Color.RED);
            minLength = a.getDimensionPixelOffset(2, DEFAULT_MIN_LENGTH);
            lengthRatio = a.getFloat(1, 2.0f);
            allocateLines();
        } finally {
            a.recycle();
        }

    }

    private void allocateLines() {
        lines = new Line[lineCount];
        altLines = new Line[lineCount * 2];
    }

    /**
     * Each line gets a random x across the width and a random length between minLength and
     * maxLength. Its start is chosen so the whole line fits within the view's height. With height
     * 1000, ratio 2 and minimum 100, maxLength is 500, and a 300 px line starts somewhere in 0 to
     * 700. The sizes come from onMeasure, so this must run after measuring.
     */
    private void fillLines(Line[] lineArray) {
        for (int i = 0; i < lineArray.length; ++i) {
            float offsetX = random.nextFloat() * viewWidth;
            float length = minLength + random.nextFloat() * (maxLength - minLength);
            float startY = random.nextFloat() * (viewHeight - length);
            lineArray[i] = new Line(offsetX, startY, length);
        }
    }

    /**
     * The animator is built only on the first call, using the height known at that time; each call
     * refills both sets and starts the animator again.
     */
    public void startScroll() {
        if (scrollAnim == null) {
            scrollAnim = ValueAnimator.ofInt(0, viewHeight);
            scrollAnim.setInterpolator(new LinearInterpolator());
            scrollAnim.setDuration(800);
            scrollAnim.setRepeatCount(ValueAnimator.INFINITE);
            scrollAnim.addUpdateListener(new OffsetUpdateListener(this));
            scrollAnim.addListener(new RepeatListener(this));
        }
        fillLines(lines);
        fillLines(altLines);
        scrollAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AnimatorUtils.cancel(scrollAnim);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until startScroll has filled the lines.
        if (lines == null || lines[0] == null) {
            return;
        }

        // The set at scrollOffset moves down out of view while the other, drawn one height above
        // it, moves in. At the end of a cycle the upper set sits exactly at 0, so after the repeat
        // it is drawn at offset 0 and the picture continues without a jump.
        if (!swapped) {
            canvas.save();
            canvas.translate(0, scrollOffset);
            drawLines(canvas, lines);
            canvas.restore();

            // This translate is not restored because it is the last drawing of the pass; it starts
            // from the origin restored just above.
            canvas.translate(0, scrollOffset - viewHeight);
            drawLines(canvas, altLines);
        } else {
            canvas.save();
            canvas.translate(0, scrollOffset);
            drawLines(canvas, altLines);
            canvas.restore();

            canvas.translate(0, scrollOffset - viewHeight);
            drawLines(canvas, lines);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // maxLength is the height divided by lengthRatio, for example 1200 / 2 = 600.
        maxLength = (int) (MeasureSpec.getSize(heightMeasureSpec) / lengthRatio);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Holds the view weakly, so the repeating animator's reference does not keep it reachable.
     */
    static class OffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private WeakReference<RocketBackgroundView> viewRef;

        public OffsetUpdateListener(RocketBackgroundView view) {
            viewRef = new WeakReference<RocketBackgroundView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            RocketBackgroundView view = viewRef.get();
            if (view == null) {
                return;
            }

            // ofInt yields an Integer, which is unboxed here.
            view.scrollOffset = (int) valueAnimator.getAnimatedValue();
            view.invalidate();
        }
    }

    static class RepeatListener extends AnimatorListenerAdapter {

        private WeakReference<RocketBackgroundView> viewRef;

        public RepeatListener(RocketBackgroundView view) {
            viewRef = new WeakReference<RocketBackgroundView>(view);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            super.onAnimationRepeat(animator);

            RocketBackgroundView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Refills the set that has just scrolled off the bottom, then flips which set is drawn
            // at scrollOffset.
            if (view.swapped) {
                view.fillLines(view.altLines);
            } else {
                view.fillLines(view.lines);
            }

            view.swapped = !view.swapped;
        }
    }

}
