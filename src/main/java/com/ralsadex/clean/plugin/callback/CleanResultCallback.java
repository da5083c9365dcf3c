package com.ralsadex.clean.plugin.callback;

/**
 * Told when a clean task starts and, on the main thread, of its result.
 */
public interface CleanResultCallback<T> {
    void onStart();

    void onResult(T result);
}
