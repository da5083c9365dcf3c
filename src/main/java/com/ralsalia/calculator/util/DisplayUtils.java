package com.ralsalia.calculator.util;

import android.content.Context;

import com.ralsalia.calculator.R;

/**
 * Sizes of the calculator's parts on this screen.
 */
public class DisplayUtils {

    /**
     * The keyboard's height in pixels: keyboard_height for the basic rows, or, expanded, the
     * height the keyboard takes with the science panel (8 rows instead of 5, drawn at 1 / 1.25).
     */
    public static float getKeyboardHeight(Context context, boolean expanded) {
        float height = context.getResources().getDimension(R.dimen.keyboard_height);
        return expanded ? height * 8.0f / 1.25f / 5.0f : height;
    }
}
