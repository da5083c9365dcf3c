/*
 * Uses a content provider purely as a startup hook: the platform creates providers and calls their
 * onCreate before the Application's onCreate, so the SDK's core objects are wired up without any
 * call from the host app. It assembles the core, its network layer and a monitor, registers a
 * CoreProvider and the SdkPlusCore with SharedBridgeInternal, and gives HomeScreenNewsManager the
 * context. The data methods expose nothing.
 */
package com.cyratra.android.plus.shared;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.SdkCore;
import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.common.network.handlers.ConfigHandler;
import com.cyratra.android.plus.core.CoreController;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.core.SharedBridgeInternal;
import com.cyratra.android.plus.home.screen.news.HomeScreenNewsManager;
import com.cyratra.android.utils.Logger;

@Keep
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SdkPlusContextProvider extends ContentProvider {

    private static final String TAG = SdkPlusContextProvider.class.getSimpleName();

    @SuppressLint("NewApi")
    @Override
    public boolean onCreate() {
        Context applicationContext = getContext();
        // When getContext() is null nothing is built or registered, and false is returned to the
        // platform.
        if (applicationContext != null) {
            Logger.setLogLevel(5);
            MonitorHelper monitorHelper = new MonitorHelper(applicationContext);
            SdkCore sdkCore = new SdkCore();
            // The network manager reuses the HTTP manager owned by the new SdkCore, and the same
            // MonitorHelper instance is passed to SdkPlusCore below, so both hold one monitor.
            SdkPlusNetworkManager sdkPlusNetworkManager = new SdkPlusNetworkManager(
                    sdkCore.getSdkNetworkManager().getHttpManager(),
                    monitorHelper,
                    new ConfigHandler()
            );
            SdkPlusCore sdkPlusCoreImpl = new SdkPlusCore(
                    applicationContext,
                    sdkCore,
                    new CoreController(),
                    sdkPlusNetworkManager,
                    monitorHelper
            );
            // The CoreProvider is registered before the SdkPlusCore, so it is already in place
            // when the core is published to the bridge.
            SharedBridgeInternal.setCoreProvider(new CoreProvider(applicationContext));
            SharedBridgeInternal.setSdkPlusCore(sdkPlusCoreImpl);
            HomeScreenNewsManager.setApplicationContext(applicationContext);
            return true;
        } else {
            Log.e(TAG, "Application context is null");
            return false;
        }
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        // No data is served: the query, insert, update, delete and type methods return null or 0
        // regardless of the URI.
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }
}
