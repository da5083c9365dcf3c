/*
 * Provides static view animations: two 300 ms vertical slides that move a view by its own height
 * into or out of place, and a colored circular reveal that grows over a FrameLayout and then fades
 * out. The slides use the older view Animation framework and keep their end position through
 * fill-after. The reveal adds a temporary child view, plays two Animator objects one after the
 * other, and removes that child when the whole set ends. Callers pass in listeners to learn when
 * each effect starts or stops.
 */
package com.ralsalia.calculator.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AnimationUtils {
    /**
     * 向上推出
     *
     * @param view     view
     * @param listener listener
     */
    public static void slideToUp(View view, Animation.AnimationListener listener) {
        // Y goes from one full view height below its laid-out position (1.0 relative to self) up
        // to 0, so the view rises into place while X stays fixed.
        Animation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(300L);
        // Fill-after with fill enabled keeps the final transform drawn once the animation stops;
        // without both, the view would snap back to its start offset.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        slide.setAnimationListener(listener);
        view.startAnimation(slide);
    }

    /**
     * 向下退出
     *
     * @param view     view
     * @param listener listener
     */
    public static void slideToDown(View view, Animation.AnimationListener listener) {
        // The reverse of slideToUp: Y moves from 0 down by one own height, so the view slides out
        // below its own bounds.
        Animation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);

        slide.setDuration(300L);
        // Keeping the end state leaves the view drawn shifted down after the animation ends,
        // although its layout bounds do not move.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        slide.setAnimationListener(listener);
        view.startAnimation(slide);
    }

    /**
     * 有色波纹效果
     *
     * @param context         context
     * @param displayView     容器view
     * @param colorRes        颜色
     * @param animatorListener listener
     */
    public static void reveal(Context context, final FrameLayout displayView, int colorRes, Animator.AnimatorListener animatorListener) {
        // A new view filled with the given color is added as the last child of displayView, so it
        // draws over the existing content. Width and height are read now, so calling this before
        // displayView is laid out gives a zero-sized reveal.
        final View revealView = new View(context);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        mLayoutParams.height = displayView.getHeight();
        mLayoutParams.gravity = Gravity.BOTTOM;
        revealView.setLayoutParams(mLayoutParams);
        revealView.setBackgroundColor(context.getResources().getColor(colorRes));
        displayView.addView(revealView);
        // The circle is centered on the bottom-right corner (x = width, y = height) and its final
        // radius is the container diagonal, so it reaches the opposite corner; e.g. a 300 by 400
        // container gives sqrt(90000 + 160000) = 500.
        final int x = displayView.getWidth();
        final int y = displayView.getHeight();
        double xPow = Math.pow(displayView.getWidth(), 2.0d);
        double yPow = Math.pow(displayView.getHeight(), 2.0d);
        final float finalRadius = (float) Math.sqrt(xPow + yPow);
        try {
            // createCircularReveal needs API 21; below it no animation runs and animatorListener
            // receives no callbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator reveal = ViewAnimationUtils.createCircularReveal(revealView, x, y, 0.0f, finalRadius);
                reveal.setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime));
                // The caller's listener is attached to the reveal only, so its end callback fires
                // before the fade-out starts.
                reveal.addListener(animatorListener);
                Animator alpha = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0.0f);
                alpha.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                AnimatorSet animSet = new AnimatorSet();
                // The fade to alpha 0 starts only after the reveal finishes, and both use system
                // animation durations rather than fixed values.
                animSet.play(reveal).before(alpha);
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                // Removing the colored view in the set's end callback, after the fade, returns
                // displayView to its earlier children.
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        displayView.removeView(revealView);
                    }
                });
                animSet.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
