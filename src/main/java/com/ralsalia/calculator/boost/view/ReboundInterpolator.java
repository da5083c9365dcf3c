package com.ralsalia.calculator.boost.view;

import android.view.animation.Interpolator;

/**
 * Runs past the end value and springs back to it; a larger tension goes further past.
 */
public class ReboundInterpolator implements Interpolator {
    private final double tension;

    public ReboundInterpolator() {
        this(2.0);
    }

    public ReboundInterpolator(double tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        double t = input - 1.0;
        return (float) (t * t * ((tension + 1) * t + tension) + 1.0);
    }
}
