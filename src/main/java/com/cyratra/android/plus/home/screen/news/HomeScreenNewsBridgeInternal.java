/*
 * Gets the home screen news manager through the core bridge and gives it to the caller's callback
 * as IHomeScreenNewsManager. A retrieval failure is passed straight through. A manager that is
 * null or not yet initialized is dropped, and then the callback hears nothing at all.
 */
package com.cyratra.android.plus.home.screen.news;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.AbsHomeScreenNewsManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.HomeScreenNewsManagerCallback;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class HomeScreenNewsBridgeInternal {


    public static void getHomeScreenNewsManagerAsync(final IHomeScreenNewsManager.HomeScreenNewsManagerInternalCallback callback) {
        BridgeInternalCore.getHomeScreenNewsManagerAsync(new HomeScreenNewsManagerCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable error) {
                callback.onManagerRetrieveFailed(error);
            }

            @Override
            public void onManagerRetrieved(AbsHomeScreenNewsManager reminderManagerAbs) {
                // The cast relies on the retrieved manager also implementing
                // IHomeScreenNewsManager.
                if (reminderManagerAbs != null && reminderManagerAbs.isInitialized()) {
                    callback.onManagerRetrieved((IHomeScreenNewsManager) reminderManagerAbs);
                }
            }
        });
    }
}
