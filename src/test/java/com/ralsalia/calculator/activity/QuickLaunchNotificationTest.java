package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ongoing notification (id 3): its buttons and body open MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class QuickLaunchNotificationTest {
    private final CalculatorApplication app = (CalculatorApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void buttonsAndBodyOpenTheMatchingTabInTheRunningMainActivity() throws Exception {
        ProcessStart.createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NotificationUtil.notify(3, app);
        Notification notification = shadowOf(manager).getNotification(3);

        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(R.id.ll_convert_unit).performClick();
        deliver(controller, shadowOf(app).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("unit").isVisible());

        buttons.findViewById(R.id.ll_convert_currency).performClick();
        deliver(controller, shadowOf(app).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("currency").isVisible());
        assertTrue(main.findViewById(R.id.iv_refresh_currency).isShown());

        notification.contentIntent.send();
        deliver(controller, shadowOf(app).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("custom").isVisible());
        assertTrue(main.findViewById(R.id.iv_history).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void aConfigurationChangeRebuildsTheShownNotification() {
        SPUtils.getInstance().put("is_show_notification", true);
        NotificationUtil.notify(3, app);
        Notification before = shadowOf(manager).getNotification(3);
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        Notification after = shadowOf(manager).getNotification(3);
        assertNotNull(after);
        assertNotSame(before, after);
        assertNotNull(manager.getNotificationChannel("calculator_notification"));
    }

    /** MainActivity is singleTask: the notification's intent reaches the running one. */
    private static void deliver(ActivityController<MainActivity> controller, Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
