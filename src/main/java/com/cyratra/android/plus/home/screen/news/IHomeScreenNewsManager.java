/*
 * Abstract manager contract that adds access to the application context and the parsed config,
 * plus a callback through which the refresh job and retry receiver get the manager asynchronously.
 */
package com.cyratra.android.plus.home.screen.news;

import android.content.Context;

import com.cyratra.android.plus.core.AbsHomeScreenNewsManager;

public abstract class IHomeScreenNewsManager extends AbsHomeScreenNewsManager {
    public abstract Context getApplicationContext();

    public abstract HomeScreenNewsConfig getHomeScreenNewsConfig();

    public interface HomeScreenNewsManagerInternalCallback {
        void onManagerRetrieved(IHomeScreenNewsManager homeScreenNewsManager);

        void onManagerRetrieveFailed(Throwable throwable);
    }
}
