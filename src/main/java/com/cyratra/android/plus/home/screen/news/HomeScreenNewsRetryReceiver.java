/*
 * Handles the one-shot retry alarm that HomeScreenNewsManager arms when the device is unlocked. It
 * throws on intents without the expected request code and needs network. It then gets the manager
 * asynchronously and applies the render spacing and daily cap, but not the refresh interval,
 * before trying the trigger again. A trigger on a locked device restarts the periodic job; an
 * unlocked device arms another retry inside the trigger call.
 */
package com.cyratra.android.plus.home.screen.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ConditionCheckUtil;

/**
 * Receives the retry broadcast and tries to trigger the home screen news invitation again.
 */

@RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
public class HomeScreenNewsRetryReceiver extends BroadcastReceiver {
    static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    /**
     * Also the PendingIntent request code in getRetryIntent, so every retry alarm maps to the same
     * PendingIntent.
     */
    static final int REQUEST_CODE_RESCHEDULE = 1000;
    private static final String TAG = HomeScreenNewsRetryReceiver.class.getSimpleName();


    private void onConfigFetched(Context context, HomeScreenNewsConfig homeScreenNewsConfig) {
        HomeScreenNewsLocalStorage homeScreenNewsLocalStorage = new HomeScreenNewsLocalStorage(context);
        if (!ConditionCheckUtil.didMinTriggerIntervalPass(homeScreenNewsLocalStorage.getLastRunningHomeScreenTime(),
                homeScreenNewsConfig.getHomeScreenMinIntervalBetweenRenderMs(),
                System.currentTimeMillis())) {
            Log.i(TAG, "onConfigsFetched: Min trigger interval isn't reached, not showing feed invitation");
            return;
        }
        if (ConditionCheckUtil.isTriggerPerDayMaxCountReached(homeScreenNewsConfig.getMaxTriggerCountPerDay(),
                homeScreenNewsLocalStorage.getCountOfRunningHomeScreenToday())) {
            // Not Showing the invitation if max trigger count reached
            Log.i(TAG, "onConfigsFetched: Daily limit is reached, not showing feed invitation");
            return;
        }


        if (HomeScreenNewsManager.triggerHsnIfNeeded(context, homeScreenNewsConfig)) {
            //The device was locked, so restart the periodic refresh job
            HomeScreenNewsRefreshJob.reschedulePeriodicInvitation(context, homeScreenNewsConfig.getHomeScreenRefreshIntervalMs());
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "onReceive: Android version is less than LOLLIPOP. RetryReceiver Shouldn't have been launched.");
            return;
        }
        Log.d(TAG, "onReceive() called ");
        // A missing extra yields -1, which fails the check below and throws.
        int requestCode = intent.getIntExtra(INTENT_KEY_REQUEST_CODE, -1);

        if (requestCode != REQUEST_CODE_RESCHEDULE)
            throw new IllegalStateException("Illegal request code");
        // Without network nothing is retried here and no new alarm is armed, so the periodic job
        // is the next chance.
        if (!ConditionCheckUtil.isNetworkAvailable(context)) {
            Log.i(TAG, "onReceive:  network is unavailable");
            return;
        }

        HomeScreenNewsBridgeInternal.getHomeScreenNewsManagerAsync(new IHomeScreenNewsManager.HomeScreenNewsManagerInternalCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable e) {
                Log.w(TAG, "onManagerRetrieveFailed: ", e);
            }

            @Override
            public void onManagerRetrieved(IHomeScreenNewsManager manager) {
                HomeScreenNewsConfig homeScreenNewsConfig = manager.getHomeScreenNewsConfig();
                onConfigFetched(context.getApplicationContext(), homeScreenNewsConfig);
            }
        });

    }
}
