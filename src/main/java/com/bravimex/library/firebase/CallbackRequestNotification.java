/*
 * Single-method callback giving a notification request's success flag and result string.
 */
package com.bravimex.library.firebase;

public interface CallbackRequestNotification {
   void requestCallback(boolean success, String result);
}
