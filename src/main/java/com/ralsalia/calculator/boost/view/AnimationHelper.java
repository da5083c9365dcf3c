package com.ralsalia.calculator.boost.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class AnimationHelper {

    /**
     * The view flashes: it fades in while growing to full size, then fades out.
     */
    public static AnimatorSet createFlashAnimator(Context context, View view, int durationMs) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 0f),
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f));
        set.setDuration(durationMs);
        return set;
    }
}
