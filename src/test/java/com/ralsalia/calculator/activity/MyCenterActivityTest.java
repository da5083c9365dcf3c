package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.dialog.RateDialog;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The hub's rows (its grid is MainActivityTest's): rate, feedback, update and the notification switch. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterActivityTest {

    @Test
    public void rowsOpenRatingMailAndStoreAndTheSwitchPostsTheNotification() {
        MyCenterActivity hub = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        hub.findViewById(R.id.txt_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        hub.findViewById(R.id.txt_feedback).performClick();
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith(hub.getString(R.string.feed_back_hint)));
        assertTrue(body.contains("VersionName:1.0"));

        hub.findViewById(R.id.txt_update).performClick();
        assertEquals("market://details?id=com.ralsalia.calculator", shadowOf(hub).getNextStartedActivity().getDataString());

        NotificationManager manager = (NotificationManager) hub.getSystemService(Context.NOTIFICATION_SERVICE);
        TextView tips = hub.findViewById(R.id.tv_notification_tips);
        hub.findViewById(R.id.rl_notification).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("is_show_notification"));
        assertEquals(hub.getString(R.string.pull_down_notification_bar_to_use), tips.getText().toString());
        assertNotNull(shadowOf(manager).getNotification(3));
        hub.findViewById(R.id.rl_notification).performClick();
        assertFalse(SPUtils.getInstance().getBoolean("is_show_notification", true));
        assertNull(shadowOf(manager).getNotification(3));
        assertEquals(hub.getString(R.string.adding_quick_functions_to_system_toolbar), tips.getText().toString());
    }
}
