/*
 * Draws a filled wave over its background, animates it in two phases and reports each phase to a
 * WaveListener. Once attached, it finds the child head layout, registers itself as that layout's
 * begin-move listener and starts the head's intro animation, which leads to onBeginMove and the
 * expand animation. Expand raises the wave from the bottom edge up to bottomInset below the top.
 * Twenty milliseconds after expand ends, the rebound animation bends the curve from maxWaveHeight
 * back toward flat. waveState sets how drawWave reads waveOffset, and a cancelled animation skips
 * its follow-up step and callback.
 */
package com.ralsalia.calculator.boost.complete;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.boost.view.HeadFrameLayout;
import com.ralsalia.calculator.boost.view.ReboundInterpolator;

public class WaveFrameLayout extends FrameLayout implements HeadFrameLayout.BeginMoveListener {
    /**
     * Height in pixels of the curve's control point above the wave line; defaults to 90 unless an
     * attribute overrides it.
     */
    public int maxWaveHeight = 90;
    /**
     * Gap kept between the fully risen wave and the top edge, applied through waveLevel.
     */
    private float bottomInset = 0.0F;
    private WaveListener listener;
    private int expandDuration = 400, reboundDuration = 300;
    /**
     * Its meaning depends on waveState: the expand fraction from 0 to 1 during DrawMove, or the
     * curve height in pixels during DrawRebound.
     */
    public float waveOffset;
    /**
     * Full rise distance from the bottom, set in onSizeChanged to the height minus bottomInset.
     */
    private float waveLevel = 0.0F;
    public Paint paint;
    public RectF bounds;
    public Path path;
    public Context context;

    private HeadFrameLayout headLayout;

    public ValueAnimator expandAnimator, reboundAnimator;
    public ValueAnimator.AnimatorUpdateListener expandUpdateListener, reboundUpdateListener;
    public Animator.AnimatorListener expandListener, reboundListener;
    /**
     * Stays None until expand starts, so nothing is drawn before then; it remains DrawRebound
     * after the rebound, keeping the last frame.
     */
    private WaveState waveState = WaveState.None;

    public WaveFrameLayout(Context context) {
        this(context, null);
    }

    public void setListener(WaveListener listener) {
        this.listener = listener;
    }

    public WaveFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void drawWave(Canvas canvas) {
        if (waveState == WaveState.None) {
            return;
        }
        float w = bounds.width();
        float h = bounds.height();

        path.reset();
        path.moveTo(0, bounds.bottom);
        // While expanding the wave rises with the animated fraction; while rebounding only its curve changes.
        float lw = waveLevel;
        float curveHeight = waveOffset;
        if (waveState == WaveState.DrawMove) {
            lw *= curveHeight;
            curveHeight = maxWaveHeight;
        }
        // With height 1000 and bottomInset 100, waveLevel is 900; at expand fraction 0.5 the wave
        // line sits at y 550, and with maxWaveHeight 90 the control point at y 460 puts the middle
        // of the curve at y 505.
        float bottom = bounds.bottom - lw;
        path.lineTo(0, bottom);
        path.quadTo(w / 2, bottom - curveHeight, w, bottom);
        // The right edge, bottom and closing left edge complete the shape, so the paint fills
        // everything below the curve.
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void initExpandAnimation() {
        expandUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        };
        // Each listener keeps its own cancelled flag, reset on start, because Animator still calls
        // onAnimationEnd after a cancel and that call must not start the next step.
        expandListener = new SimpleAnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                waveState = WaveState.DrawMove;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Starts the rebound 20 ms after expand ends and only then reports
                // onExpandFinished.
                WaveFrameLayout.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reboundAnimator.start();
                        if (listener != null) {
                            listener.onExpandFinished();
                        }
                    }
                }, 20);
            }
        };
        // Animates from 0 to 1 with acceleration; the update listener stores the fraction and
        // redraws.
        expandAnimator = new ValueAnimator().setDuration(expandDuration);
        expandAnimator.setInterpolator(new AccelerateInterpolator());
        expandAnimator.addUpdateListener(expandUpdateListener);
        expandAnimator.addListener(expandListener);
        expandAnimator.setFloatValues(0, 1);
    }

    private void initReboundAnimation() {
        reboundUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveOffset = ((Float) animation.getAnimatedValue()) * maxWaveHeight;
                invalidate();
            }
        };
        reboundListener = new SimpleAnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                waveState = WaveState.DrawRebound;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a rebound that ran to completion reports onReboundFinished, which is where
                // CompleteFragment fills its list.
                if (!cancelled && listener != null) {
                    listener.onReboundFinished();
                }
            }
        };
        // Runs from 1 to 0 and is scaled by maxWaveHeight in the update listener, so the curve's
        // bulge shrinks toward flat.
        reboundAnimator = new ValueAnimator().setDuration(reboundDuration);
        reboundAnimator.setInterpolator(new ReboundInterpolator());
        reboundAnimator.addUpdateListener(reboundUpdateListener);
        reboundAnimator.addListener(reboundListener);
        reboundAnimator.setFloatValues(1, 0);
    }

    /**
     * Reads sizes, durations and colors from the WaveFrameLayout styleable by index and keeps the
     * field defaults for absent attributes.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveFrameLayout);
        bottomInset = typedArray.getDimensionPixelSize(4, 0);
        maxWaveHeight = typedArray.getDimensionPixelSize(5, maxWaveHeight);
        expandDuration = typedArray.getInteger(2, expandDuration);
        reboundDuration = typedArray.getInteger(0, reboundDuration);
        int bgColor = typedArray.getColor(3, Color.parseColor("#ff4F64D1"));
        int waveColor = typedArray.getColor(1, Color.parseColor("#fff0f0f0"));
        typedArray.recycle();
        setBackgroundColor(bgColor);
        bounds = new RectF();
        paint = new Paint();
        paint.setColor(waveColor);
        paint.setAntiAlias(true);
        path = new Path();
        // FrameLayout skips onDraw by default; this turns it on so the wave is painted.
        setWillNotDraw(false);
        // The animators are built after the attributes are read because their durations are fixed
        // when they are created.
        initReboundAnimation();
        initExpandAnimation();
    }

    /**
     * Requires a HeadFrameLayout child with id flyt_head; if findViewById finds none, the next
     * call throws a NullPointerException during attach.
     */
    private void bindHeadLayout() {
        headLayout = findViewById(R.id.flyt_head);
        headLayout.setBeginMoveAnimation(this);
        headLayout.playIntroAnimation();
    }

    private void cancelAnimations() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
    }

    @Override
    public void onBeginMove() {
        // A running expand is cancelled before the restart, so its cancelled flag blocks the
        // rebound it would otherwise have started.
        if (expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        expandAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindHeadLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both the head's animations and this view's; cancelled animators skip their
        // follow-up steps and listener calls.
        if (headLayout != null) {
            headLayout.cancelAnimations();
        }
        cancelAnimations();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Background and wave are drawn into a layer limited to the view bounds, which restore
        // composites back.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        drawWave(canvas);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawing bounds and the rise distance in step with the view size.
        bounds.set(0, 0, w, h);
        waveLevel = h - bottomInset;
    }

    public interface WaveListener {
        void onExpandFinished();

        void onReboundFinished();
    }

    /**
     * Subclasses must implement start and end; cancel and repeat do nothing unless overridden.
     */
    public abstract static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public abstract void onAnimationStart(Animator animation);

        @Override
        public abstract void onAnimationEnd(Animator animation);

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    enum WaveState {
        None, DrawMove, DrawRebound
    }
}
