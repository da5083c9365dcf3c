package com.ralsalia.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.dialog.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * The history drawer of MainActivity: results typed on the calculator tab are saved through
 * DBOperation and HistoryProvider and listed, reused and cleared from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDrawerTest {
    private MainActivity main;
    private DrawerLayout drawer;
    private RecyclerView list;

    @Before
    public void start() {
        // History writes and reads (Insert/QueryHistoryTask) run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProcessStart.createProviders();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        drawer = main.findViewById(R.id.drawer_layout);
        list = main.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsEachResultNewestFirstAndARepeatRefreshesItsRow() {
        openHistory();
        assertTrue(main.findViewById(R.id.txt_no_histroy).isShown());
        closeHistory();

        calculate(R.id.digit_2, R.id.op_add, R.id.digit_3);
        calculate(R.id.digit_7, R.id.op_mul, R.id.digit_6);
        calculate(R.id.digit_2, R.id.op_add, R.id.digit_3);
        openHistory();
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(0, "2+3", "= 5");
        assertRow(1, "7×6", "= 42");
        assertFalse(main.findViewById(R.id.txt_no_histroy).isShown());
    }

    @Test
    public void tapPutsAnItemBackAndClearEmptiesTheListAfterConfirming() {
        calculate(R.id.digit_1, R.id.digit_2, R.id.digit_0, R.id.digit_0, R.id.op_div, R.id.digit_4);
        calculate(R.id.digit_9, R.id.op_sub, R.id.digit_1);
        openHistory();
        row(1).performClick();
        slide(false);
        assertEquals("1 200÷4", ((TextView) main.findViewById(R.id.formula)).getText().toString());
        assertEquals("300", ((TextView) main.findViewById(R.id.result)).getText().toString());

        openHistory();
        main.findViewById(R.id.layout_delete_history).performClick();
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.txt_left).performClick();
        idle(100);
        assertFalse(confirm.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());

        main.findViewById(R.id.layout_delete_history).performClick();
        confirm.findViewById(R.id.txt_right).performClick();
        idle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.txt_no_histroy).isShown());
        closeHistory();
        openHistory();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private void assertRow(int position, String formula, String result) {
        View row = row(position);
        assertEquals(formula, ((TextView) row.findViewById(R.id.txt_formula)).getText().toString());
        assertEquals(result, ((TextView) row.findViewById(R.id.txt_result)).getText().toString());
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void calculate(int... keys) {
        for (int key : keys) {
            main.findViewById(key).performClick();
        }
        main.findViewById(R.id.eq).performClick();
        idle(2000);
        main.findViewById(R.id.del2).performClick();
        idle(2000);
    }

    /** Taps the history icon and lets the drawer slide in, frame by frame. */
    private void openHistory() {
        main.findViewById(R.id.iv_history).performClick();
        slide(true);
    }

    private void closeHistory() {
        main.findViewById(R.id.iv_history).performClick();
        slide(false);
    }

    private void slide(boolean open) {
        View root = main.getWindow().getDecorView();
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
