package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SettingActivity (declared, nothing in the app starts it) works when started. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchTogglesTheNotificationAndClearsTheDot() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        TextView tips = settings.findViewById(R.id.tv_notification_tips);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_dot).getVisibility());
        assertFalse(((CompoundButton) settings.findViewById(R.id.sc_notification)).isChecked());

        settings.findViewById(R.id.rl_notification).performClick();
        assertNotNull(shadowOf(manager).getNotification(3));
        assertTrue(SPUtils.getInstance().getBoolean("is_show_notification"));
        assertEquals(View.GONE, settings.findViewById(R.id.iv_dot).getVisibility());
        assertEquals(settings.getString(R.string.pull_down_notification_bar_to_use), tips.getText().toString());
        settings.findViewById(R.id.rl_notification).performClick();
        assertNull(shadowOf(manager).getNotification(3));
        assertFalse(SPUtils.getInstance().getBoolean("is_show_notification", true));

        settings.findViewById(R.id.layout_update_version).performClick();
        assertEquals("market://details?id=com.ralsalia.calculator", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
