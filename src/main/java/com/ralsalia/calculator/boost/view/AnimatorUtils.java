package com.ralsalia.calculator.boost.view;

import android.animation.Animator;

public class AnimatorUtils {

    /**
     * Cancels the animator if there is one.
     */
    public static void cancel(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    public static void cancelAnimation(Animator animator) {
        cancel(animator);
    }
}
