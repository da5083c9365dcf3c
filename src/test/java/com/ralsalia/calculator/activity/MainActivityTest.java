package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnCalculatorTabAndSwitchesToCurrencyAndUnitTabsThroughTheHub() {
        ProcessStart.createProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("custom").isVisible());
        assertTrue(main.findViewById(R.id.calculator_keyboard).isShown());
        assertTrue(main.findViewById(R.id.iv_math).isShown());

        chooseInHub(main, 1);
        assertTrue(fragments.findFragmentByTag("currency").isVisible());
        assertFalse(fragments.findFragmentByTag("custom").isVisible());
        assertTrue(main.findViewById(R.id.iv_add_currency).isShown());

        chooseInHub(main, 2);
        assertTrue(fragments.findFragmentByTag("unit").isVisible());
        assertFalse(fragments.findFragmentByTag("currency").isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void tabChosenInTheHubStaysShownWhenTheActivityIsRecreated() {
        ProcessStart.createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        chooseInHub(controller.get(), 1);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("currency").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("custom").isVisible());
        assertTrue(main.findViewById(R.id.iv_add_currency).isShown());
    }

    /** Opens MyCenterActivity from the tab button, taps its grid cell and hands its result back. */
    private static void chooseInHub(MainActivity main, int cell) {
        main.findViewById(R.id.layout_type).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyCenterActivity.class.getName(), started.intent.getComponent().getClassName());
        MyCenterActivity hub = Robolectric.buildActivity(MyCenterActivity.class, started.intent).setup().get();
        RecyclerView grid = hub.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 960, 800);
        grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.layout).performClick();
        assertTrue(hub.isFinishing());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(hub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
