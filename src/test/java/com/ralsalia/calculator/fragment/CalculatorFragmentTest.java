package com.ralsalia.calculator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.cc.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * The calculator tab as MainActivity opens it: keys typed by their layout ids, the formula and
 * result lines read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {
    private MainActivity main;
    private TextView formula;
    private TextView result;

    @Before
    public void start() {
        // History writes (InsertHistoryTask) run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProcessStart.createProviders();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        formula = main.findViewById(R.id.formula);
        result = main.findViewById(R.id.result);
    }

    @Test
    public void typingShowsFormulaAndPreviewAndEqualsMovesTheResultUp() {
        press(R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.op_add, R.id.digit_3, R.id.op_mul,
                R.id.digit_4);
        assertEquals("1 234+3×4", text(formula));
        assertEquals("1 246", text(result));
        press(R.id.layout_del);
        assertEquals("1 234+3×", text(formula));

        press(R.id.digit_5, R.id.eq);
        idle(2000);
        assertEquals("1 249", text(formula));
        assertEquals("", text(result));
    }

    @Test
    public void errorsShowTheirTextInRedAfterTheRevealAnimation() {
        FrameLayout display = main.findViewById(R.id.layout_display);
        int children = display.getChildCount();
        press(R.id.digit_1, R.id.op_div, R.id.digit_0);
        // While typing an error only blanks the preview.
        assertEquals("", text(result));

        press(R.id.eq);
        // The red overlay of the reveal animation covers the display, then goes.
        assertEquals(children + 1, display.getChildCount());
        idle(2000);
        assertEquals(children, display.getChildCount());
        assertEquals(main.getString(R.string.error_infinite), text(result));
        assertEquals(main.getResources().getColor(R.color.pink_red), result.getCurrentTextColor());

        clear();
        assertEquals("", text(formula));
        press(R.id.digit_1, R.id.dec_point, R.id.digit_2, R.id.dec_point, R.id.digit_3, R.id.eq);
        idle(2000);
        assertEquals(main.getString(R.string.error_syntax), text(result));
    }

    @Test
    public void scienceKeysGiveCorrectValues() {
        press(R.id.iv_math);
        idle(1000);
        assertTrue(main.findViewById(R.id.fun_sin).isShown());

        press(R.id.fun_sin, R.id.digit_3, R.id.digit_0);
        assertEquals("0.5", text(result));
        press(R.id.op_rad);
        assertEquals("-0.988031624", text(result));
        assertTrue(main.findViewById(R.id.tv_rad).isShown());
        press(R.id.op_rad);
        assertEquals("0.5", text(result));
        clear();

        press(R.id.op_inv);
        assertPreview("90", R.id.fun_sin, R.id.digit_1);
        assertPreview("60", R.id.fun_cos, R.id.digit_0, R.id.dec_point, R.id.digit_5);
        assertPreview("45", R.id.fun_tan, R.id.digit_1);
        assertPreview("1", R.id.fun_ln, R.id.digit_0);
        assertPreview("100", R.id.fun_log, R.id.digit_2);
        assertPreview("49", R.id.digit_7, R.id.op_sqrt);
        press(R.id.op_inv);

        assertPreview("1", R.id.fun_cos, R.id.digit_0);
        assertPreview("1", R.id.fun_tan, R.id.digit_4, R.id.digit_5);
        assertPreview("1", R.id.fun_ln, R.id.const_e);
        assertPreview("3", R.id.fun_log, R.id.digit_1, R.id.digit_0, R.id.digit_0, R.id.digit_0);
        assertPreview("4", R.id.op_sqrt, R.id.digit_1, R.id.digit_6);
        assertPreview("120", R.id.digit_5, R.id.op_fact);
        assertPreview("2", R.id.digit_5, R.id.digit_0, R.id.op_per, R.id.op_mul, R.id.digit_4);
        assertPreview("3.1415926536", R.id.const_pi);
        assertPreview("0.25", R.id.digit_4, R.id.reciprocal);
        assertPreview("3", R.id.abs, R.id.op_sub, R.id.digit_3);
        assertPreview("8", R.id.digit_2, R.id.op_pow, R.id.btn_left_pan, R.id.digit_1, R.id.op_add, R.id.digit_2,
                R.id.btn_right_pan);
    }

    @Test
    public void memoryKeysAndAnsReuseNumbers() {
        press(R.id.iv_math);
        idle(1000);
        View memoryMark = main.findViewById(R.id.tv_m);
        press(R.id.digit_5, R.id.ms);
        assertTrue(memoryMark.isShown());
        clear();
        press(R.id.digit_3, R.id.mSub);
        clear();
        press(R.id.op_inv, R.id.digit_1, R.id.digit_0, R.id.mSub, R.id.op_inv);
        clear();
        press(R.id.mr);
        assertEquals("12", text(formula));
        press(R.id.mc);
        assertFalse(memoryMark.isShown());
        clear();
        press(R.id.mr);
        assertEquals("", text(formula));

        press(R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.eq);
        idle(2000);
        press(R.id.op_mul, R.id.ans);
        assertEquals("5×5", text(formula));
        assertEquals("25", text(result));
    }

    /**
     * Two seconds after the touch on "=" the fragment's hook runs (cloud guide, first-equal flag),
     * not the keyboard's rate or notification dialogs.
     */
    @Test
    public void touchOnEqualsRunsTheFragmentsHookTwoSecondsLater() {
        assertTrue(PreferenceUtils.isFirstEqual());
        press(R.id.digit_2, R.id.op_add, R.id.digit_3);
        // The touch that presses "=" ends while the result is shown.
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        press(R.id.eq);
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(3000);
        assertFalse(PreferenceUtils.isFirstEqual());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void assertPreview(String expected, int... keys) {
        press(keys);
        assertEquals(text(formula), expected, text(result));
        clear();
    }

    /** "C": the formula goes at the end of the reveal animation. */
    private void clear() {
        press(R.id.del2);
        idle(2000);
    }

    private void press(int... keys) {
        for (int key : keys) {
            assertTrue(main.findViewById(key).performClick());
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
