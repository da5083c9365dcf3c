/*
 * Scroll container that stands aside while a drag is in progress, so pointer moves reach the drag
 * handling instead of scrolling the list.
 */
package com.ralsalia.calculator.drag.notificationItem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.drag.DragContainer;

public class CardListManagerScrollView extends ScrollView {

    private DragContainer dragContainer;

    public CardListManagerScrollView(Context context) {
        super(context);
    }

    public CardListManagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardListManagerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches this view's descendants, so the inflated layout must contain the
        // drag container; both touch methods dereference it.
        dragContainer = findViewById(R.id.drag_container);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps super from seeing the event during a drag, so the scroll view
        // neither intercepts nor scrolls.
        return !dragContainer.getDragController().isDragging() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !dragContainer.getDragController().isDragging() && super.onTouchEvent(ev);
    }
}
