/*
 * Callback for an image load: success gets the bitmaps, failure gets an exception and flag.
 */
package com.bravimex.library.firebase;

import android.graphics.Bitmap;

import java.util.List;

public interface CallBackLoadImages {
   void onFailed(Exception exception, boolean flag);

   void onSuccess(List<Bitmap> bitmaps);
}
