package com.cyratra.android.plus.home.screen.widget;

import static com.cyratra.android.plus.LoopbackSdkPlus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.cyratra.android.plus.LoopbackSdkPlus;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.home.screen.widget.job.WidgetRefreshJob;
import com.cyratra.android.plus.shared.TBLWidgetManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The home-screen widget placed on a launcher, filled from a loopback recommendation server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {

    private static final int REFRESH_JOB_ID = 75681145;

    private Application context;
    private AppWidgetManager appWidgetManager;
    private LoopbackSdkPlus sdk;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        appWidgetManager = AppWidgetManager.getInstance(context);
        sdk = new LoopbackSdkPlus(LoopbackSdkPlus.resource("/com/cyratra/android/plus/home-features-config.json"));
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** A recommendation as the server sends it; the widget accepts sponsored items only. */
    private String item(int n, String origin) {
        return "{\"extraDataMap\":{\"id\":\"" + n + "\",\"name\":\"Story " + n + "\",\"branding\":\"Daily\","
                + "\"url\":\"https://news.example/story-" + n + "\",\"origin\":\"" + origin + "\","
                + "\"created\":\"Tue, 03 Mar 2020 10:15:00 GMT\","
                + "\"thumbnail\":\"[{\\\"url\\\":\\\"" + sdk.url() + "/img/300x200/" + n + ".png\\\"}]\"}}";
    }

    private static String answer(String... items) {
        return "{\"placements\":{\"calculator-widget\":{\"items\":[" + String.join(",", items) + "]}}}";
    }

    private int placeWidget() {
        int widgetId = shadowOf(appWidgetManager).createWidget(TBHomeScreenWidget.class, R.layout.layout_widget);
        shadowOf(Looper.getMainLooper()).idle();
        return widgetId;
    }

    /** The list's factory as the launcher gets it from the widget's RemoteViewsService. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        return Robolectric.buildService(TBWidgetService.class).create().get().onGetViewFactory(new Intent());
    }

    private long refreshBroadcasts() {
        ComponentName widget = new ComponentName(context, TBHomeScreenWidget.class);
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()) && widget.equals(i.getComponent()))
                .count();
    }

    @Test
    public void placedWidgetListsFetchedRecommendationsAndAnItemClickReachesTheHost() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralsalia.calculator.com.squareup.picasso");
        sdk.recommendations = answer(item(1, "sponsored"), item(2, "sponsored"), item(3, "sponsored"));
        sdk.start(PlusFeature.APP_WIDGET);
        int widgetId = placeWidget();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1800000L, jobScheduler.getPendingJob(REFRESH_JOB_ID).getIntervalMillis());

        RemoteViewsService.RemoteViewsFactory factory = factory();
        factory.onCreate();
        waitFor(() -> refreshBroadcasts() == 1);

        assertEquals(3, factory.getCount());
        View widget = shadowOf(appWidgetManager).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tbWidgetList).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.no_contentContainer).getVisibility());
        assertEquals("Calculator News", ((TextView) widget.findViewById(R.id.appLabelTv)).getText().toString());

        // The launcher asks for rows on a binder thread, where thumbnails load synchronously.
        RemoteViews[] rows = new RemoteViews[2];
        Thread binder = new Thread(() -> {
            rows[0] = factory.getViewAt(0);
            rows[1] = factory.getViewAt(1);
        });
        binder.start();
        binder.join();
        assertEquals(R.layout.layout_widget_item_big, rows[0].getLayoutId());
        assertEquals(R.layout.layout_widget_item_small, rows[1].getLayoutId());
        rows[1].addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = rows[1].apply(context, new FrameLayout(context));
        assertEquals("Story 2", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("Daily", ((TextView) row.findViewById(R.id.brandingTv)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.widget_itemIv)).getDrawable());
        int thumbnail = context.getResources().getDimensionPixelSize(R.dimen.tbn_widget_item_image_small_height);
        assertTrue(sdk.requests.contains("GET /img/" + thumbnail + "x" + thumbnail + "/2.png"));

        // The host declares the widget's item action; the launcher fills the row's extras into the
        // widget's click template and broadcasts it.
        ComponentName host = new ComponentName(context, "com.ralsalia.calculator.activity.MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(host);
        IntentFilter itemAction = new IntentFilter(TBLWidgetManager.WIDGET_ITEM_CLICK_ACTION);
        itemAction.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(host, itemAction);
        View container = row.findViewById(R.id.widget_item_smallContainer);
        RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) container.getTag(com.android.internal.R.id.fillInIntent);
        Intent click = new Intent(context, TBHomeScreenWidget.class).setAction("widget_item_click_action");
        click.fillIn(response.getLaunchOptions(container).first, 0);
        new TBHomeScreenWidget().onReceive(context, click);
        shadowOf(Looper.getMainLooper()).idle();

        Intent hostIntent = shadowOf(context).getNextStartedActivity();
        assertEquals(TBLWidgetManager.WIDGET_ITEM_CLICK_ACTION, hostIntent.getAction());
        TBLWidgetManager.handleWidgetItemClick(hostIntent, context);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/story-2"), opened.getData());
    }

    @Test
    public void placementsWithoutUsableItemsShowNoContentAndLeaveTheListFreeToFetchAgain() {
        // An organic item fails the placement checks, so the category comes back with no placement.
        sdk.recommendations = answer(item(1, "organic"));
        sdk.start(PlusFeature.APP_WIDGET);
        int widgetId = placeWidget();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        factory.onCreate();
        waitFor(() -> refreshBroadcasts() == 1);

        assertEquals(0, factory.getCount());
        View widget = shadowOf(appWidgetManager).getViewFor(widgetId);
        assertEquals(View.GONE, widget.findViewById(R.id.tbWidgetList).getVisibility());
        assertEquals("No new items are available, please refresh",
                ((TextView) widget.findViewById(R.id.widget_messageTv)).getText().toString());

        // The launcher's next data request fetches again; this time the placement has no items.
        sdk.recommendations = answer();
        factory.onDataSetChanged();
        waitFor(() -> refreshBroadcasts() == 2);
        // An answer with no placement at all completes the fetch the same way.
        sdk.recommendations = "{\"placements\":{}}";
        factory.onDataSetChanged();
        waitFor(() -> refreshBroadcasts() == 3);
        factory.onDataSetChanged();
        waitFor(() -> sdk.count("POST /") == 4);
    }

    @Test
    public void refreshJobRefreshesPlacedWidgetsOnceTheIntervalPassedAndAlwaysFinishes() {
        sdk.start(PlusFeature.APP_WIDGET);
        runRefreshJob();
        assertEquals(0, refreshBroadcasts());

        placeWidget();
        runRefreshJob();
        assertEquals(0, refreshBroadcasts());

        WidgetLocalStorage storage = new WidgetLocalStorage(context);
        storage.setLastWidgetRefreshTimestamp(System.currentTimeMillis() - 1800001L);
        runRefreshJob();
        assertEquals(1, refreshBroadcasts());
        // The widget redrew, which starts the interval again.
        assertTrue(System.currentTimeMillis() - storage.getLastWidgetRefreshTimestamp() < 60000L);
    }

    @Test
    public void wronglyTypedWidgetConfigFallsBackToTheDefaultConfig() throws IOException {
        sdk.stop();
        sdk = new LoopbackSdkPlus(LoopbackSdkPlus.resource("/com/cyratra/android/plus/home-features-config.json")
                .replace("\"widgetRefreshIntervalMs\": 1800000", "\"widgetRefreshIntervalMs\": \"soon\""));
        sdk.start(PlusFeature.APP_WIDGET);
        placeWidget();
        // The placed widget schedules its refresh at the default config's hourly interval.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(3600000L, jobScheduler.getPendingJob(REFRESH_JOB_ID).getIntervalMillis());
    }

    /** One run of the refresh job, which must end with jobFinished. */
    private void runRefreshJob() {
        WidgetRefreshJob job = Robolectric.buildService(WidgetRefreshJob.class).create().get();
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());
    }
}
