/*
 * An AbsoluteLayout that hands both touch interception and touch handling to a DragController, and
 * gives each DragView child extra vertical room when laying it out. setDragController must be
 * called before any touch arrives, because both touch overrides call the controller without a null
 * check.
 */
package com.ralsalia.calculator.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ralsalia.calculator.R;

public class DragContainer extends AbsoluteLayout {
    private DragController dragController;

    public DragContainer(Context context) {
        super(context);
    }

    public DragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragController getDragController() {
        return dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends the rest of the gesture to this container's onTouchEvent
        // instead of its children, so the controller can take over mid-gesture.
        return dragController.interceptTouch(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof DragView) {
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
                int paddingVertical = getResources().getDimensionPixelSize(R.dimen.drag_view_shadow_height);
                // The drag view is placed at its lp.x/lp.y slot, with room for the shadow added.
                // For example, with lp.y 100, height 50 and padding 20, its top is 90 and its
                // bottom is 170.
                v.layout(lp.x, lp.y - paddingVertical / 2, lp.x + lp.width, lp.y + lp.height + paddingVertical);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dragController.handleTouch(event);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }
}
