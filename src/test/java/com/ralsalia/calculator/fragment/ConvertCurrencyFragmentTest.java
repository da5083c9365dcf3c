package com.ralsalia.calculator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CurrencySelectActivity;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.CurrencyPrefix;
import com.ralsalia.calculator.utils.FileUtils;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The currency tab of MainActivity and the currency picker, on the database seeded from the app's asset. */
@RunWith(RobolectricTestRunner.class)
public class ConvertCurrencyFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final String ratesUrl = System.getProperty("calculator.currency.url");
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;

    /** A first run in a new process: the singletons that kept an earlier test's context start over. */
    @Before
    public void firstRun() throws Exception {
        // The start's copy may have gone to an earlier test's folder, through the FileUtils that test made.
        waitFor(() -> !SPUtils.getInstance().getBoolean(SPConstant.IS_FIRST_RUN, true));
        for (Class<?> type : new Class<?>[]{DBOperation.class, FileUtils.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        SPUtils.getInstance().put(SPConstant.IS_FIRST_RUN, true);
        // Android starts each declared provider with the process, Robolectric only on first use: Picasso's too.
        app.getContentResolver().acquireContentProviderClient("com.ralsalia.calculator.com.squareup.picasso").close();
        app.onCreate();
        waitFor(() -> !SPUtils.getInstance().getBoolean(SPConstant.IS_FIRST_RUN, true));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
        if (ratesUrl != null) {
            System.setProperty("calculator.currency.url", ratesUrl);
        }
        TimeZone.setDefault(zone);
    }

    @Test
    public void rowsConvertTheBaseAmountAndTheKeypadTappedRowBecomesTheKeptBase() throws Exception {
        giveRates("EUR", "0.5", "GBP", "0.25", "JPY", "100", "CNY", "8");
        MainActivity main = startCurrencyTab();
        waitFor(() -> rows(main).equals("[USD 100, EUR 50, GBP 25, JPY 10000, CNY 800]"));
        assertEquals("US Dollar", text(row(main, 0), R.id.tv_name));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row(main, 0).getLayoutParams().width);
        waitFor(() -> ((ImageView) row(main, 0).findViewById(R.id.iv_flag)).getDrawable() != null);

        row(main, 4).findViewById(R.id.rl_content).performClick();
        idle();
        SimpleCalculatorDialogFragment pad = (SimpleCalculatorDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("CurrencyDragAdapter");
        pad.getView().findViewWithTag("1").performClick();
        pad.getView().findViewWithTag("6").performClick();
        pad.getView().findViewWithTag("OK").performClick();
        waitFor(() -> rows(main).equals("[CNY 16, USD 2, EUR 1, GBP 0.5, JPY 200]"));

        row(main, 2).findViewById(R.id.rl_delete).performClick();
        waitFor(() -> rows(main).equals("[CNY 16, USD 2, GBP 0.5, JPY 200]"));
        assertEquals("[CNY, USD, GBP, JPY]", selected());
    }

    @Test
    public void aDragAcrossSeveralRowsInOneStepSavesTheOrderOfEveryRow() throws Exception {
        giveRates("EUR", "0.5", "GBP", "0.25", "JPY", "100", "CNY", "8");
        MainActivity main = startCurrencyTab();
        waitFor(() -> rows(main).equals("[USD 100, EUR 50, GBP 25, JPY 10000, CNY 800]"));

        // A fast drag: the touch helper moves the row under the finger from position 1 to 3 at once.
        RecyclerView list = main.findViewById(R.id.recyclerview);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(list,
                list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(3));
        assertEquals("[USD, GBP, JPY, EUR, CNY]", selected());
    }

    @Test
    public void currenciesAddedAndRemovedInThePickerChangeTheTabOnReturn() throws Exception {
        giveRates("EUR", "0.5", "GBP", "0.25", "JPY", "100", "CNY", "8", "AUD", "2");
        MainActivity main = startCurrencyTab();
        waitFor(() -> rows(main).equals("[USD 100, EUR 50, GBP 25, JPY 10000, CNY 800]"));

        main.findViewById(R.id.tv_add_currency).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CurrencySelectActivity.class.getName(), request.intent.getComponent().getClassName());
        CurrencySelectActivity picker = Robolectric.buildActivity(CurrencySelectActivity.class, request.intent).setup().get();
        RecyclerView categories = picker.findViewById(R.id.recyclerview_category);
        assertEquals(10, categories.getAdapter().getItemCount());
        RecyclerView currencies = picker.findViewById(R.id.recyclerview_teams);
        View aud = pickerRow(currencies, "AUD");
        assertNotNull(((ImageView) aud.findViewById(R.id.iv_flag)).getDrawable());
        aud.performClick();
        pickerRow(currencies, "EUR").performClick();
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> rows(main).equals("[USD 100, GBP 25, JPY 10000, CNY 800, AUD 200]"));
    }

    @Test
    public void refreshTakesTheServersRatesAndShowsTheirDateInTheLocalZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        serve(200, "{\"timestamp\":\"2000-01-01T20:00:00Z\",\"to\":[{\"quotecurrency\":\"USD\",\"mid\":1},"
                + "{\"quotecurrency\":\"EUR\",\"mid\":0.8},{\"quotecurrency\":\"GBP\",\"mid\":0.5},"
                + "{\"quotecurrency\":\"JPY\",\"mid\":150},{\"quotecurrency\":\"CNY\",\"mid\":7}]}");
        giveRates("EUR", "0.5", "GBP", "0.25", "JPY", "100", "CNY", "8");
        MainActivity main = startCurrencyTab();
        waitFor(() -> rows(main).equals("[USD 100, EUR 50, GBP 25, JPY 10000, CNY 800]"));

        main.findViewById(R.id.iv_refresh_currency).performClick();
        assertEquals("/?from=USD&to=*&amount=1", requests.poll(10, TimeUnit.SECONDS));
        waitFor(() -> rows(main).equals("[USD 100, EUR 80, GBP 50, JPY 15000, CNY 700]"));
        // 20:00 UTC is 05:00 of the next day in Tokyo.
        waitFor(() -> "Updated 2000-01-02".equals(text(main, R.id.tv_title)));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void refreshThatTheServerRefusesShowsTheErrorAndKeepsTheRates() throws Exception {
        serve(500, "{}");
        giveRates("EUR", "0.5", "GBP", "0.25", "JPY", "100", "CNY", "8");
        MainActivity main = startCurrencyTab();
        waitFor(() -> rows(main).equals("[USD 100, EUR 50, GBP 25, JPY 10000, CNY 800]"));
        String updated = text(main, R.id.tv_title);

        main.findViewById(R.id.iv_refresh_currency).performClick();
        assertEquals("/?from=USD&to=*&amount=1", requests.poll(10, TimeUnit.SECONDS));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        error.getWindow().findViewById(R.id.tv_confirm).performClick();
        assertFalse(error.isShowing());
        waitFor(() -> updated.equals(text(main, R.id.tv_title)));
        assertEquals("[USD 100, EUR 50, GBP 25, JPY 10000, CNY 800]", rows(main));
        assertEquals("", SPUtils.getInstance().getString(SPConstant.WHEN_UPDATE));
    }

    @Test
    public void withoutAFetchTheSeededUtcTimeIsShownAsALocalDate() throws Exception {
        // New York is behind UTC: the asset's 2024-01-02T00:00:00Z is still January 1st there.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        giveRates("CNY", "7.092");
        MainActivity main = startCurrencyTab();
        waitFor(() -> "Updated 2024-01-01".equals(text(main, R.id.tv_title)));
    }

    /** Rates as the server gives them (units per USD), dated now, so that the start fetches none. */
    private void giveRates(String... codeAndRate) throws Exception {
        JSONArray to = new JSONArray();
        for (int i = 0; i < codeAndRate.length; i += 2) {
            to.put(new JSONObject().put("quotecurrency", codeAndRate[i]).put("mid", codeAndRate[i + 1]));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        DBOperation.getInstance(app).saveCurrencyFromNet(to, now);
    }

    /** The rates server on this machine: every request gets the given answer. */
    private void serve(int status, String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("calculator.currency.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private MainActivity startCurrencyTab() {
        ProcessStart.createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", 1)).setup();
        started.add(controller);
        return controller.get();
    }

    /** The codes of the selected currencies, in their saved order. */
    private String selected() {
        List<String> codes = new ArrayList<>();
        for (CurrencyItemBean bean : DBOperation.getInstance(app).queryCurrencyItemIsSelected()) {
            codes.add(bean.getShortedform());
        }
        return codes.toString();
    }

    private static String rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? "?" : text(holder.itemView, R.id.tv_short) + " " + text(holder.itemView, R.id.tv_count));
        }
        return rows.toString();
    }

    private static View row(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The picker's row for a currency code, scrolled into view. */
    private static View pickerRow(RecyclerView list, String code) {
        int position = 0;
        search:
        for (CurrencyPrefix prefix : ((com.ralsalia.calculator.adapter.CurrencyAndHeaderAdapter) list.getAdapter()).getCurrencyPrefixList()) {
            for (CurrencyItemBean bean : prefix.getCurrencyItemBeanList()) {
                if (code.equals(bean.getShortedform())) {
                    break search;
                }
                position++;
            }
        }
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(code, text(row, R.id.tv_short));
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
