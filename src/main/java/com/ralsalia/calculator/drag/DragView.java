/*
 * A floating copy of a dragged view. It paints the originator's content into its own canvas,
 * scaled around its top-left corner and faded. startAt adds it to the container at the touch point
 * minus the grab offset and runs a 150 ms pick-up animation (scale from startAnimScale to
 * animScale, alpha from 1 to 0.8). moveTo then follows the finger, and animateDropTo slides it to
 * a target while reversing scale and alpha, then removes it and runs a callback. The scale and
 * alpha fields are shared between the animators, which write them, and dispatchDraw, which reads
 * them.
 */
package com.ralsalia.calculator.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

public class DragView extends ViewGroup {

    /**
     * Default pick-up scale, 10% larger than the original.
     */
    public static final float DRAG_SCALE = 1.1f;

    /**
     * Current draw scale and alpha, updated on each animation frame and applied in dispatchDraw.
     */
    private float scale = 1.0f;
    private float alpha = 1.0f;
    private float startAlpha = 1.0f;
    /**
     * Alpha held while dragging; the drop animation fades back from this to startAlpha.
     */
    private float endAlpha = 0.8f;
    /**
     * Scale reached at the end of pick-up and the starting scale of the drop animation.
     */
    private float animScale = DRAG_SCALE;
    private float startAnimScale = 1.0f;

    public boolean dragEnabled = true;

    private ValueAnimator animator;

    /**
     * Position of the grab point inside the originator, subtracted from touch coordinates so the
     * same point stays under the finger.
     */
    private int offsetX;
    private int offsetY;

    private ViewGroup parentGroup;
    private View originator;

    public DragView(ViewGroup container, View originator, int offsetX, int offsetY) {
        super(container.getContext());
        setClipChildren(false);

        parentGroup = container;
        this.originator = originator;

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        animator = new ValueAnimator();
        animator.setFloatValues(0f, 1f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();

                // Linear blend by percent; with startAnimScale 1.0, animScale 1.1 and percent 0.5,
                // scale is 1.05 and alpha is 0.9.
                scale = startAnimScale + (animScale - startAnimScale) * percent;
                alpha = startAlpha + (endAlpha - startAlpha) * percent;

                // Stops the animation once this view has been removed, for example by a quick drop
                // or dismiss.
                if (getParent() == null) {
                    animation.cancel();
                }

                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, 0);
        // Scaling pivots on the top-left corner, so the copy grows to the right and downward from
        // its position.
        canvas.scale(scale, scale, 0, 0);
        setAlpha(alpha);
        // The originator is not a child of this view; its pixels are drawn directly onto the
        // scaled canvas.
        originator.draw(canvas);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public View getOriginator() {
        return originator;
    }

    /**
     * x and y are relative to the content area of the target's parent, so that parent's padding is
     * added. Position is interpolated from the current left/top; with left 40, targetX 100 and
     * percent 0.5, newX is 70. The animator field is replaced by this drop animator.
     */
    public void animateDropTo(final View target, int duration, int x, int y, final float endScale,
                              final Runnable animationEndRunnable) {
        final int left = getLeft();
        final int top = getTop();
        View parent = (View) target.getParent();
        final int targetX = x + parent.getPaddingLeft();
        final int targetY = y + parent.getPaddingTop();
        animator = new ValueAnimator();
        animator.setFloatValues(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                scale = animScale + (endScale - animScale) * percent;
                alpha = endAlpha + (startAlpha - endAlpha) * percent;
                int newX = (int) (left + (targetX - left) * percent);
                int newY = (int) (top + (targetY - top) * percent);
                // Moves the view by the delta without a layout pass, so each frame lands exactly
                // on the interpolated point.
                offsetLeftAndRight(newX - getLeft());
                offsetTopAndBottom(newY - getTop());

                if (getParent() == null) {
                    animation.cancel();
                }
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is detached before the callback runs. Android also calls onAnimationEnd
                // after a cancel, so the callback still runs if the view was already removed.
                removeSelf();
                if (animationEndRunnable != null) {
                    animationEndRunnable.run();
                }
            }
        });

        animator.start();
    }

    public void animateDrop(final View target, int duration, int x, int y,
                            final Runnable animationEndRunnable) {
        animateDropTo(target, duration, x, y, 1.0f, animationEndRunnable);
    }

    public void dismiss() {
        removeSelf();
    }

    /**
     * Takes touch coordinates in container space and shifts the view immediately. lp.x and lp.y
     * record the spot so the container's onLayout keeps it there on the next layout pass.
     */
    void moveTo(int x, int y) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new AbsoluteLayout.LayoutParams(originator.getWidth(), originator.getHeight(), 0, 0);
        }
        lp.x = x - offsetX;
        lp.y = y - offsetY;
        offsetLeftAndRight(lp.x - getLeft());
        offsetTopAndBottom(lp.y - getTop());
        invalidate();
    }

    /**
     * Does nothing when already detached, so dismiss and the end of a drop may both call it.
     */
    void removeSelf() {
        ViewParent parent = getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(this);
        }
    }

    public void startAt(int x, int y) {
        // Layout params are sized to the originator and set before addView, so the container lays
        // this view out at lp.x/lp.y.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(originator.getWidth(), originator.getHeight(), 0, 0);
        setLayoutParams(lp);
        lp.x = x - offsetX;
        lp.y = y - offsetY;
        offsetLeftAndRight(lp.x - getLeft());
        offsetTopAndBottom(lp.y - getTop());
        parentGroup.addView(this);
        // The pick-up animation is posted so it starts on a later message-queue pass, after the
        // view has been added.
        post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    public void setAnimScale(float animScale) {
        this.animScale = animScale;
    }

    public void setOriginator(View originator) {
        this.originator = originator;
    }

    public void setStartAnimScale(float scale) {
        // Also sets the current scale, so frames drawn before the animation starts use the
        // starting scale.
        this.scale = startAnimScale = scale;
    }
}
