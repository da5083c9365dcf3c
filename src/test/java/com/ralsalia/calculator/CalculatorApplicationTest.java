package com.ralsalia.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorApplicationTest {

    @Test
    public void processStartLogsFlurryEventsAndFollowsTheNotificationPreference() {
        // The manifest's application has started, with the preference unset.
        CalculatorApplication app = (CalculatorApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(3));

        SPUtils.getInstance().put("is_show_notification", true);
        FlurryAgent.EVENTS.clear();
        app.onCreate();
        assertEquals(3, FlurryAgent.EVENTS.size());
        assertEquals("Calcu_DAU {=}", FlurryAgent.EVENTS.get(0));
        assertTrue(FlurryAgent.EVENTS.get(1).startsWith("Cal_common {network="));
        assertEquals("Cal_common {brand=" + Build.BRAND + "-" + Build.MODEL + "}", FlurryAgent.EVENTS.get(2));
        Notification notification = shadowOf(manager).getNotification(3);
        assertNotNull(notification);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("notificationIndex", -1));

        SPUtils.getInstance().put("is_show_notification", false);
        app.onCreate();
        assertNull(shadowOf(manager).getNotification(3));
    }
}
