// Stand-in for the content SDK's parent SDK (not served): holds the one ITaboolaImpl of the
// process. Its global uncaught-exception handler asks each registered TaboolaExceptionHandler
// whether it handles a crash, lets it handle it, then hands the crash on to the handler that was
// installed before. Its event reports (the parent SDK's tracking service) are only logged.
package com.cyratra.android;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;

import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.android.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.android.global_components.network.NetworkManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Taboola {

    private static final String TAG = "Taboola";
    private static TaboolaImpl impl;

    /**
     * Callers pass no Context: the implementation is made on first use for the running
     * application.
     */
    public static synchronized ITaboolaImpl getTaboolaImpl() {
        if (impl == null) {
            impl = new TaboolaImpl(currentApplication());
        }
        return impl;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    private static class TaboolaImpl implements ITaboolaImpl, Thread.UncaughtExceptionHandler {

        private final AdvertisingIdInfo advertisingIdInfo = new AdvertisingIdInfo();
        private final NetworkManager networkManager;
        private final List<TaboolaExceptionHandler> exceptionHandlers = new CopyOnWriteArrayList<>();
        private final Map<String, String> extraProperties = new HashMap<>();
        @Nullable
        private Thread.UncaughtExceptionHandler previousHandler;
        private boolean handlerInstalled;

        TaboolaImpl(Application application) {
            networkManager = new NetworkManager(application);
        }

        @Override
        public AdvertisingIdInfo getAdvertisingIdInfo() {
            return advertisingIdInfo;
        }

        @Override
        public NetworkManager getNetworkManager() {
            return networkManager;
        }

        @Override
        public synchronized void registerTaboolaExceptionHandler(TaboolaExceptionHandler handler) {
            exceptionHandlers.add(handler);
            if (!handlerInstalled) {
                handlerInstalled = true;
                previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            for (TaboolaExceptionHandler handler : exceptionHandlers) {
                try {
                    if (handler.isHandling(e)) {
                        handler.handle(e);
                    }
                } catch (Throwable inHandler) {
                    Log.e(TAG, "exception handler failed", inHandler);
                }
            }
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, e);
            }
        }

        @Override
        public void reportTaboolaEvent(PublisherInfo publisherInfo, @Nullable Map<String, String> extraData,
                                       TaboolaMobileEvent... events) {
            Log.i(TAG, "reportTaboolaEvent " + publisherInfo + " " + extraData + " " + extraProperties
                    + " " + Arrays.toString(events));
        }

        @Override
        public void setExtraProperties(Map<String, String> extraProperties) {
            this.extraProperties.putAll(extraProperties);
        }
    }
}
