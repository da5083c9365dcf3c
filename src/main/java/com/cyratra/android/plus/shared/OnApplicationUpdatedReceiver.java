/*
 * Reacts to the broadcast the platform sends an app after that app itself has been updated, and
 * re-arms background jobs that depend on the SDK. It first requests the core asynchronously and
 * asks it to reschedule its config job. Then, for each of scheduled notifications, the app widget
 * and home-screen news, it checks synchronously whether the feature is activated and, if so,
 * requests that feature's manager asynchronously and asks it to reschedule its job. onReceive
 * waits for none of these requests, and failures are only logged.
 */
package com.cyratra.android.plus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.core.AbsHomeScreenNewsManager;
import com.cyratra.android.plus.core.AbsScheduledManager;
import com.cyratra.android.plus.core.AbsWidgetManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.HomeScreenNewsManagerCallback;
import com.cyratra.android.plus.core.InternalSdkPlusCoreInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.ScheduledManagerCallback;
import com.cyratra.android.plus.core.WidgetManagerCallback;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OnApplicationUpdatedReceiver extends BroadcastReceiver {

    private static final String TAG = OnApplicationUpdatedReceiver.class.getSimpleName();

    @Override
    public void onReceive(@Nullable final Context context, @Nullable final Intent intent) {
        // A null intent or any other action falls to the final else and is only logged; the
        // context parameter is never read, so a null context does not matter here.
        if (intent != null && TextUtils.equals(Intent.ACTION_MY_PACKAGE_REPLACED, intent.getAction())) {
            Log.i(TAG, "onReceive: application was just updated");
            // The core request does not gate the feature blocks below: they run right after it is
            // started, whether or not the core has finished initializing.
            BridgeInternalCore.getSdkPlusCoreAsync(new InternalSdkPlusCoreInitCallback() {
                @Override
                public void onSdkPlusCoreInitFailed(@NonNull final Throwable cause) {
                    Log.e(TAG, "onSdkPlusCoreInitFailed: ", cause);
                }

                @Override
                public void onSdkPlusCoreInitSuccessful(@NonNull final ISdkPlusCore sdkPlusCore) {
                    Log.d(TAG, "onSdkPlusCoreInitSuccessful() called");
                    // Called only on the success path; on failure nothing is rescheduled and the
                    // cause is just logged.
                    sdkPlusCore.rescheduleConfigJobIfNeeded();
                }
            });
            // The activation check is synchronous; when it is false no manager is requested at all
            // and only a debug line is written.
            if (BridgeInternalCore.isFeatureActivated(PlusFeature.SCHEDULED_NOTIFICATIONS)) {
                BridgeInternalCore.getScheduledNotificationManagerAsync(new ScheduledManagerCallback() {
                    @Override
                    public void onManagerRetrieveFailed(@NonNull final Throwable cause) {
                        Log.e(TAG, "onManagerRetrieveFailed: failed to restore notification refresh job: failed to get notification manager ", cause);
                    }

                    @Override
                    public void onManagerRetrieved(@NonNull final AbsScheduledManager manager) {
                        manager.rescheduleJobIfNeeded();
                    }
                });
            } else {
                Log.d(TAG, "onReceive: scheduled notifications are not activated during sdk init. No need to restore scheduled notifications job");
            }
            // Same pattern for the widget; its callback names the failure method onManagerFailed
            // rather than onManagerRetrieveFailed.
            if (BridgeInternalCore.isFeatureActivated(PlusFeature.APP_WIDGET)) {
                BridgeInternalCore.getWidgetManagerAsync(new WidgetManagerCallback() {
                    @Override
                    public void onManagerFailed(@NonNull final Throwable cause) {
                        Log.e(TAG, "onManagerFailed: failed to restore widget refresh job: failed to get widget manager ", cause);
                    }

                    @Override
                    public void onManagerRetrieved(@NonNull final AbsWidgetManager manager) {
                        manager.rescheduleJobIfNeeded();
                    }
                });
            } else {
                Log.d(TAG, "onReceive: home screen widget is not activated during sdk init. No need to restore job");
            }

            // Same pattern for home-screen news; the three feature blocks are independent, so one
            // feature being inactive or failing to load does not skip the others.
            if (BridgeInternalCore.isFeatureActivated(PlusFeature.HOME_SCREEN_NEWS)) {
                BridgeInternalCore.getHomeScreenNewsManagerAsync(new HomeScreenNewsManagerCallback() {
                    @Override
                    public void onManagerRetrieveFailed(@NonNull final Throwable cause) {
                        Log.e(TAG, "onManagerFailed: failed to restore home screen news refresh job: failed to get home screen news manager ", cause);
                    }

                    @Override
                    public void onManagerRetrieved(@NonNull final AbsHomeScreenNewsManager homeScreenNewsManager) {
                        homeScreenNewsManager.rescheduleJobIfNeeded();
                    }
                });
            } else {
                Log.d(TAG, "onReceive: home screen news is not activated during sdk init. No need to restore job");
            }

        } else {
            Logger.e(TAG, "can't handle intent");
        }
    }
}
