package com.ralsalia.calculator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CalculatorCustomActivity;
import com.ralsalia.calculator.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The unit tab of MainActivity: category pages, the unit popup and the keypad screen that sends
 * a value back to its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertUnitTest {
    private static final String[] CATEGORIES = {"Length", "Area", "Mass", "Volume", "Temperature", "Fuel", "Cooking"};
    private MainActivity main;

    @Before
    public void openUnitTab() {
        Intent intent = new Intent().putExtra("notificationIndex", 2);
        ProcessStart.createProviders();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lengthPageConvertsOneKilometreToEveryOtherUnit() {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slide_tab_layout)).getChildAt(0);
        assertEquals(7, ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount());
        for (int i = 0; i < CATEGORIES.length; i++) {
            assertEquals(CATEGORIES[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        View page = page(0, "Kilometre");
        assertEquals("km", text(page, R.id.txt_unit));
        assertEquals("1", text(page, R.id.txt_unit_value));
        Map<String, String> rows = rows(page);
        assertEquals(10, rows.size());
        assertEquals("1 000", rows.get("m"));
        assertEquals("0.621371192237", rows.get("mi"));
        assertEquals("3 280.83989501", rows.get("ft"));
        assertNull(rows.get("km"));
    }

    @Test
    public void rowTapAndUnitPopupChangeTheSourceAndFuelConvertsInversely() {
        View page = page(5, "Kilometres per litre");
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("L/100km", text(page, R.id.txt_unit));
        assertEquals("1", text(page, R.id.txt_unit_value));
        assertEquals("100", rows(page).get("km/L"));
        assertEquals("235.214583333", rows(page).get("mpg (US)"));

        page.findViewById(R.id.txt_unit).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        layout(list);
        int green = ContextCompat.getColor(main, R.color.green_00b46c);
        assertEquals(green, ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.txt_unit_name)).getCurrentTextColor());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertFalse(popup.isShowing());
        assertEquals("Miles per UK gallon", text(page, R.id.txt_unit_full_name));
        assertEquals("282.480936332", rows(page).get("L/100km"));
    }

    @Test
    public void keypadValueReachesTheTemperaturePage() {
        View page = page(4, "Celsius");
        CalculatorCustomActivity keypad = openKeypad(page, "°C", 4);
        press(keypad, R.id.digit_1, R.id.digit_0, R.id.digit_0, R.id.eq);
        assertTrue(keypad.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", text(page, R.id.txt_unit_value));
        Map<String, String> rows = rows(page);
        assertEquals("212", rows.get("°F"));
        assertEquals("373.15", rows.get("K"));
    }

    @Test
    public void keypadClampsToTwelveNines() {
        View page = page(0, "Kilometre");
        int[] thirteenDigits = {R.id.digit_1, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0,
                R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0};
        CalculatorCustomActivity keypad = openKeypad(page, "km", 0);
        press(keypad, thirteenDigits);
        press(keypad, R.id.eq);
        assertEquals("999 999 999 999", text(page, R.id.txt_unit_value));

        keypad = openKeypad(page, "km", 0);
        press(keypad, R.id.op_sub);
        press(keypad, thirteenDigits);
        press(keypad, R.id.eq);
        assertTrue(keypad.isFinishing());
        assertEquals("-999 999 999 999", text(page, R.id.txt_unit_value));
        assertEquals("-999 999 999 999 000", rows(page).get("m"));
    }

    @Test
    public void okOnAnEmptyKeypadKeepsItOpenAndThePageValue() {
        View page = page(0, "Kilometre");
        CalculatorCustomActivity keypad = openKeypad(page, "km", 0);
        press(keypad, R.id.eq);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keypad.isFinishing());
        assertEquals("1", text(page, R.id.txt_unit_value));
        assertEquals("1 000", rows(page).get("m"));
    }

    /** Selects the category's tab and returns its page, found by the name of its first unit. */
    private View page(int index, String sourceName) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slide_tab_layout)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.vp);
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (sourceName.equals(text(page, R.id.txt_unit_full_name))) {
                return page;
            }
        }
        throw new AssertionError("no page " + sourceName);
    }

    /** Taps the page's value, checks the keypad intent and starts the keypad with it. */
    private CalculatorCustomActivity openKeypad(View page, String unit, int index) {
        page.findViewById(R.id.txt_unit_value).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CalculatorCustomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(unit, started.getStringExtra("unitName"));
        assertEquals(index, started.getIntExtra("index", -1));
        CalculatorCustomActivity keypad = Robolectric.buildActivity(CalculatorCustomActivity.class, started).setup().get();
        assertEquals(unit, text(keypad.getWindow().getDecorView(), R.id.txt_unit_name));
        return keypad;
    }

    private static void press(CalculatorCustomActivity keypad, int... keys) {
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
    }

    /** Abbreviation to shown value for each converted row. */
    private static Map<String, String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        layout(list);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(text(row, R.id.txt_unit), text(row, R.id.txt_unit_value));
        }
        return rows;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 4000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
