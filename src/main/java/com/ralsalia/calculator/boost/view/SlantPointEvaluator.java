package com.ralsalia.calculator.boost.view;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * Animated over an x value, gives the point at that x on a parabola that leaves the start point,
 * has its top at the end point and comes down again beyond it.
 */
public class SlantPointEvaluator implements TypeEvaluator<Object> {
    private final Point end;
    private final Point start;

    public SlantPointEvaluator(Point end, Point start) {
        this.end = end;
        this.start = start;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int fromX = (Integer) startValue;
        int toX = (Integer) endValue;
        int x = (int) (fromX + fraction * (toX - fromX));
        float dx = (float) (x - end.x) / (start.x - end.x);
        int y = (int) (end.y + (start.y - end.y) * dx * dx);
        return new Point(x, y);
    }
}
