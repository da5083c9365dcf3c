/*
 * Draws white filled circles that fly up from the bottom centre of the view to fixed landing
 * spots, building up a cloud shape. startSpawning posts a tick every 40 ms until its deadline.
 * Each tick starts a big-ball animator aimed at the next slot in BALL_ORDER, and every twelfth
 * tick also starts a small ball aimed at a random slot. Every animator is kept in one of two lists
 * and calls postInvalidate on each frame. onDraw then reads each animator's current Point and
 * draws a circle there, and cancelAnimations empties both lists so nothing more is drawn.
 */
package com.ralsalia.calculator.boost.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralsalia.calculator.common.utils.RandomUtils;
import com.ralsalia.calculator.util.StatusBarHelper;

import java.util.ArrayList;

/**
 * CloudView: draws animated balls that rise from the bottom edge into a cloud shape
 */
public class CloudViewV2 extends View {

    private final static String TAG = "CloudViewV2";

    private final static int DEFAULT_WIDTH = 100;
    private final static int DEFAULT_HEIGHT = 100;

    /**
     * Interval in ms between spawn ticks, and also the wait before the first one.
     */
    private final static int POST_DELAY_MS = 40;

    private final static int SLOT_COUNT = 8;
    /**
     * Landing order for big balls over slot numbers 0 to 8, which gives nine spots for SLOT_COUNT
     * 8. Slot 4 lands at the horizontal centre and comes last; the others alternate left and right
     * of it, moving outward.
     */
    private final static int[] BALL_ORDER = new int[]{3, 5, 2, 6, 1, 7, 0, 8, 4};

    private ArrayList<ValueAnimator> bigBallAnims, smallBallAnims;

    private Paint paint;
    /**
     * Position in BALL_ORDER of the next big ball; getBigBallAnim wraps it back to 0 after the
     * ninth ball.
     */
    private int bigBallIndex = 0;

    private int ballColor = Color.parseColor("#ffffff");
    /**
     * Radii are pixel values converted from dp once, when the view is created.
     */
    private int bigBallRadius = StatusBarHelper.dpToPx(getContext(), 50.0F);
    private int smallBallRadius = StatusBarHelper.dpToPx(getContext(), 7.0F);

    /**
     * Number of big balls started since the last small ball; it is kept across startSpawning
     * calls.
     */
    private int bigBallSpawnCount = 0;
    /**
     * Time stored by the last tick that rescheduled itself; each tick compares it with its call's
     * end time to decide whether to post another tick.
     */
    private long lastSpawnTime = 0;

    private ValueAnimator getBigBallAnim() {
        int w = getWidth();

        // The centre starts two radii below the bottom edge, so the whole ball begins off screen.
        Point startPoint = new Point(w / 2, getHeight() + bigBallRadius * 2);

        if (bigBallIndex == BALL_ORDER.length) bigBallIndex = 0;

        int slot = BALL_ORDER[bigBallIndex];
        Point endPoint = getBigBallPosition(slot);
        bigBallIndex++;

        // Example with width 400, height 300 and a 150 px radius: slot 3 lands at x 168, so
        // offsetX is 32 * 2 + 150 = 214.
        ValueAnimator anim = createBallAnimator(startPoint, endPoint, Math.abs(startPoint.x - endPoint.x) * 2 + bigBallRadius);
        anim.start();

        return anim;
    }

    private ValueAnimator getSmallBallAnim() {
        int w = getWidth();
        int startX = w / 2;
        // Small balls start with their centre on the bottom edge, not below it like big ones.
        Point startPoint = new Point(startX, getHeight());

        int slot = RandomUtils.randomInt(0, SLOT_COUNT);
        Point endPoint = getSmallBallPosition(slot);

        ValueAnimator anim = createBallAnimator(startPoint, endPoint, Math.abs(startPoint.x - endPoint.x) * 2 + smallBallRadius);
        anim.start();

        return anim;
    }

    private void drawBall(Canvas canvas, float x, float y, float r, Paint paint) {
        canvas.drawCircle(x, y, r, paint);
    }

    /**
     * A ball whose landing x equals its start x gets a VerticalPointEvaluator over the two points.
     * Any other ball gets a SlantPointEvaluator built from both points, fed an x range that runs
     * from the start x past the target by offsetX, leftward when the target is to the left. For
     * the slot-3 example the range runs from 200 down to -14. Both kinds run linearly for 1700 ms,
     * and onDraw reads their animated values as Point.
     */
    private ValueAnimator createBallAnimator(Point startPoint, Point endPoint, int offsetX) {
        ValueAnimator animator;
        if (startPoint.x == endPoint.x) {
            animator = ValueAnimator.ofObject(new VerticalPointEvaluator(), startPoint, endPoint);
            animator.setInterpolator(new LinearInterpolator());
        } else {
            int direction = startPoint.x < endPoint.x ? 1 : -1;
            animator = ValueAnimator.ofObject(new SlantPointEvaluator(endPoint, startPoint), startPoint.x, startPoint.x + direction * offsetX);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setDuration(1700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame requests a redraw through postInvalidate, which may be called from
                // any thread.
                postInvalidate();
            }
        });
        return animator;
    }

    public CloudViewV2(Context context) {
        super(context);
        initPaint();
    }

    public CloudViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CloudViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Spreads slots 0 to 8 over a band 5/4 of the width wide, shifted left by w/8, then averages
     * each spot with the band centre (w/2) to pull it halfway in. With width 400, height 300 and
     * radius 150: slotW is 500 and padding is -50. Slot 4 gives x (200 + 250 - 50) / 2 = 200 and y
     * 250; slot 0 gives x 75 and y 250 + 25 * 4 = 350; slot 8 gives x 325. Outer slots land lower,
     * so the cloud is highest in the middle.
     */
    private Point getBigBallPosition(int slot) {
        int w = getWidth();
        int slotW = w / 4 * 5;

        int paddingLeft = 0 - w / 8;

        int startY = getHeight() / 6 * 5 + (bigBallRadius / 6 * Math.abs(slot - 4));
        int startX = paddingLeft + slotW * slot / SLOT_COUNT;

        return new Point((startX + slotW / 2 + paddingLeft) / 2, startY);
    }

    /**
     * Same scheme over the full width and higher up: x is halfway between slot * w / 8 and the
     * centre, and y starts at half the height, dropping by bigBallRadius / 6 per step away from
     * slot 4. With width 400, height 300 and radius 150, slot 0 gives (100, 250) and slot 4 gives
     * (200, 150).
     */
    private Point getSmallBallPosition(int slot) {
        int w = getWidth();
        int startY = getHeight() / 2 + (bigBallRadius / 6 * Math.abs(slot - 4));
        int startX = w / SLOT_COUNT * slot;
        return new Point((startX + w / 2) / 2, startY);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ballColor);
        paint.setAntiAlias(true);

        bigBallAnims = new ArrayList<ValueAnimator>(20);
        smallBallAnims = new ArrayList<ValueAnimator>(20);
    }

    /**
     * Strips the animator listeners from each stored animator and empties both lists, so onDraw
     * draws nothing until new balls are spawned.
     */
    public void cancelAnimations() {
        if (bigBallAnims != null && !bigBallAnims.isEmpty()) {
            for (Animator anim : bigBallAnims) {
                anim.removeAllListeners();
            }
            bigBallAnims.clear();
        }

        if (smallBallAnims != null && !smallBallAnims.isEmpty()) {
            for (Animator anim : smallBallAnims) {
                anim.removeAllListeners();
            }
            smallBallAnims.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A finished animator is removed from its list but is still drawn at its final point on
        // this pass.
        if (bigBallAnims != null && !bigBallAnims.isEmpty()) {
            for (int i = 0; i < bigBallAnims.size(); i++) {
                ValueAnimator anim = bigBallAnims.get(i);
                if (!anim.isRunning()) {
                    bigBallAnims.remove(anim);
                }
                Point p = (Point) anim.getAnimatedValue();
                drawBall(canvas, p.x, p.y, bigBallRadius, paint);
            }
        }

        // Small balls are drawn after big ones, so they appear on top.
        if (smallBallAnims != null && !smallBallAnims.isEmpty()) {
            for (int i = 0; i < smallBallAnims.size(); i++) {
                ValueAnimator anim = smallBallAnims.get(i);
                if (!anim.isRunning()) {
                    smallBallAnims.remove(anim);
                }
                Point p = (Point) anim.getAnimatedValue();
                drawBall(canvas, p.x, p.y, smallBallRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int defaultWidth = DEFAULT_WIDTH;
        int defaultHeight = DEFAULT_HEIGHT;

        // A wrap_content dimension gets the fixed 100 px default. When neither dimension is
        // AT_MOST, the size set by super.onMeasure stands.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            // both layout_width and layout_height are wrap_content
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            // only layout_width is wrap_content
            setMeasuredDimension(defaultWidth, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            // only layout_height is wrap_content
            setMeasuredDimension(widthSpecSize, defaultHeight);
        }
    }

    /**
     * Spawns for delay ms from the call; for a delay of 2000, about 50 ticks run, giving roughly
     * 50 big balls and 4 small ones. Each tick re-posts itself only while the time stored by the
     * previous rescheduling tick is before endTime, so one tick can still run after the deadline.
     */
    public void startSpawning(int delay) {
        final long endTime = delay + System.currentTimeMillis();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until the view has been laid out its width is 0, so ticks only reschedule
                // themselves and make no ball.
                if (getWidth() == 0) {
                    if (lastSpawnTime < endTime) {
                        lastSpawnTime = System.currentTimeMillis();
                        postDelayed(this, POST_DELAY_MS);
                    }
                    // return if getWidth() return 0
                    return;
                }
                bigBallAnims.add(getBigBallAnim());

                bigBallSpawnCount++;
                // Every twelfth big ball also starts one small ball.
                if (bigBallSpawnCount == 12) {
                    smallBallAnims.add(getSmallBallAnim());
                    bigBallSpawnCount = 0;
                }

                if (lastSpawnTime < endTime) {
                    lastSpawnTime = System.currentTimeMillis();
                    postDelayed(this, POST_DELAY_MS);
                }
            }
        }, POST_DELAY_MS);
    }
}
