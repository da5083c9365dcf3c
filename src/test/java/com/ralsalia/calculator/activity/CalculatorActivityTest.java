package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.dialog.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The lock-screen calculator started on its own: over the lock screen or not, its keyboard,
 * its history drawer and its back key.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private CalculatorActivity calc;

    @Before
    public void runTasksInPlace() {
        // History writes and reads (Insert/QueryHistoryTask) run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void overTheLockScreenBackExitsAtOnceUntilTheScreenGoesOff() {
        start(new Intent().putExtra("showByLocked", true).putExtra("IsSecure", true));
        assertTrue(showsWhenLocked());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertFalse(showsWhenLocked());
        assertFalse(calc.getIntent().getBooleanExtra("showByLocked", true));
        // Unlocked again: back goes through the two-press exit.
        back();
        assertFalse(calc.isFinishing());

        start(new Intent().putExtra("showByLocked", true).putExtra("IsSecure", true));
        back();
        assertTrue(calc.isFinishing());
    }

    @Test
    public void withoutBothExtrasItIsNotShownWhenLockedAndBackMustBePressedTwice() {
        start(new Intent().putExtra("showByLocked", true));
        assertFalse(showsWhenLocked());

        start(new Intent());
        assertFalse(showsWhenLocked());
        back();
        assertFalse(calc.isFinishing());
        assertEquals(calc.getString(R.string.toast_two_press_exit), ShadowToast.getTextOfLatestToast());
        back();
        assertTrue(calc.isFinishing());
    }

    @Test
    public void resultsGoToTheDrawerWhichReusesAndClearsThem() {
        start(new Intent());
        TextView formula = calc.findViewById(R.id.formula);
        TextView result = calc.findViewById(R.id.result);
        // It starts on the basic keys.
        assertFalse(calc.findViewById(R.id.fun_sin).isShown());
        press(R.id.digit_7, R.id.op_mul, R.id.digit_6);
        assertEquals("42", result.getText().toString());
        press(R.id.eq);
        idle(2000);
        assertEquals("42", formula.getText().toString());
        assertEquals("", result.getText().toString());
        press(R.id.del2);
        idle(2000);
        assertEquals("", formula.getText().toString());

        openHistory();
        RecyclerView list = calc.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("= 42", ((TextView) row.findViewById(R.id.txt_result)).getText().toString());
        row.performClick();
        slide(false);
        assertEquals("7×6", formula.getText().toString());
        assertEquals("42", result.getText().toString());

        openHistory();
        press(R.id.layout_delete_history);
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.txt_right).performClick();
        idle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(calc.findViewById(R.id.txt_no_histroy).isShown());
        // Back closes the drawer first.
        back();
        slide(false);
        assertFalse(calc.isFinishing());
    }

    @Test
    public void typeOpensTheConvertersOnTheCurrencyTab() {
        start(new Intent());
        press(R.id.layout_type);
        Intent next = shadowOf(calc).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", 0));
    }

    private void start(Intent intent) {
        calc = Robolectric.buildActivity(CalculatorActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CalculatorActivity.class)).setup().get();
        idle(100);
    }

    private boolean showsWhenLocked() {
        return (calc.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
    }

    private void back() {
        calc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void press(int... keys) {
        for (int key : keys) {
            assertTrue(calc.findViewById(key).performClick());
        }
    }

    private void openHistory() {
        press(R.id.iv_history);
        slide(true);
    }

    /** Lets the drawer slide, frame by frame. */
    private void slide(boolean open) {
        DrawerLayout drawer = calc.findViewById(R.id.drawer_layout);
        View root = calc.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.END) != open; frame++) {
            idle(16);
            root.draw(canvas);
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.END));
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
