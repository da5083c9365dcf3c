package com.ralsalia.calculator.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming less than the given interval after the last one.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    private final long mInterval;
    private long mLastClick = -1;

    public OnNoDoubleClickListener(long intervalMs) {
        mInterval = intervalMs;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClick < 0 || now - mLastClick >= mInterval) {
            mLastClick = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
