/*
 * Receives an asynchronous result: a typed response with its source URL, or a failure.
 */
package com.cyratra.android.plus.common.network;

public interface Callback<T> {
    void onResponse(T response, String url);

    void onFailure(Throwable t);
}
