package com.cyratra.android.plus.notifications.scheduled;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.cyratra.android.plus.common.UrlOpenUtil;

/**
 * A see-through activity started by a notification tap while the device is locked. It shows over
 * the lock screen, asks the system to dismiss the keyguard, and once it is gone starts the
 * notification's click intent (or opens the attribution page), then finishes.
 */
public class TaboolaUnlockActivity extends Activity {

    private static final String TAG = TaboolaUnlockActivity.class.getSimpleName();
    private static final String EXTRA_CLICK_INTENT = "com.cyratra.android.plus.notifications.scheduled.UNLOCK_CLICK_INTENT";
    private static final String EXTRA_ATTRIBUTION = "com.cyratra.android.plus.notifications.scheduled.UNLOCK_ATTRIBUTION";

    static void launch(Context context, Intent clickIntent) {
        context.startActivity(new Intent(context, TaboolaUnlockActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_CLICK_INTENT, clickIntent));
    }

    static void attributionLaunch(Context context) {
        context.startActivity(new Intent(context, TaboolaUnlockActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ATTRIBUTION, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    proceed();
                }

                @Override
                public void onDismissCancelled() {
                    finish();
                }

                @Override
                public void onDismissError() {
                    finish();
                }
            });
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            proceed();
        }
    }

    private void proceed() {
        try {
            if (getIntent().getBooleanExtra(EXTRA_ATTRIBUTION, false)) {
                UrlOpenUtil.handleAttributionClick(this);
            } else {
                Intent clickIntent = getIntent().getParcelableExtra(EXTRA_CLICK_INTENT);
                if (clickIntent != null) {
                    startActivity(clickIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "proceed: " + e.getMessage());
        }
        finish();
    }
}
