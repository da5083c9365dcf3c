package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void launcherShowsOnboardingPagesAndEnterOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.splash_viewpager);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.splash_converter_enter).performClick();
        assertFalse(PreferenceHelper.getInstance("first_pref").getBoolean("firstin_new", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ActivityController<WelcomeActivity> again = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        next = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.get().isFinishing());
        assertNull(((ViewPager) again.get().findViewById(R.id.splash_viewpager)).getAdapter());
        again.destroy();
    }
}
