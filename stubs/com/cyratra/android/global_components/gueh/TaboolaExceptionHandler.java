// Stand-in for the content SDK's parent SDK (not served): a handler registered with
// ITaboolaImpl.registerTaboolaExceptionHandler; the global handler calls handle() for each uncaught
// exception for which isHandling() is true.
package com.cyratra.android.global_components.gueh;

public abstract class TaboolaExceptionHandler {

    public abstract void handle(Throwable e);

    public abstract boolean isHandling(Throwable e);
}
