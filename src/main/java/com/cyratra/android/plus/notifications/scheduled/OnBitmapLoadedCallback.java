/*
 * Receives a loaded Bitmap, or the exception that stopped the load.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.graphics.Bitmap;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface OnBitmapLoadedCallback {
    void onBitmapLoadedCallback(Bitmap bitmap);
    void failedToLoadBitmap(Exception e);
}
