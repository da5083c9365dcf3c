package com.ralsalia.calculator.boost.view;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * Moves a point on the straight line from the start point to the end point.
 */
public class VerticalPointEvaluator implements TypeEvaluator<Point> {

    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        return new Point(
                (int) (startValue.x + fraction * (endValue.x - startValue.x)),
                (int) (startValue.y + fraction * (endValue.y - startValue.y)));
    }
}
