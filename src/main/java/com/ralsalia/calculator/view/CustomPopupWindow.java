package com.ralsalia.calculator.view;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose full-height drop-down stops at the screen's bottom instead of covering the
 * anchor (a full-height drop-down otherwise fills the whole screen on Android 7).
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow() {
        super();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        Rect visible = new Rect();
        anchor.getGlobalVisibleRect(visible);
        int height = anchor.getResources().getDisplayMetrics().heightPixels - visible.bottom;
        if (height > 0) {
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
