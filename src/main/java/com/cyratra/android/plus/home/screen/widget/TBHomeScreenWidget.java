/*
 * Draws a home-screen widget with a header (icon and title), a scrolling list fed by
 * TBWidgetService and a message panel, and handles the refresh, item-click and open-app broadcasts
 * that its own buttons send back to it. onReceive gets the widget manager asynchronously and then
 * dispatches by action in handleIntent. An update action looks up every instance of this provider
 * and re-runs onUpdate, which stores the refresh time and rebuilds each instance's RemoteViews in
 * updateAppWidget. The static isNoContentState flag chooses between the list and the message panel
 * when online. onEnabled reads the remote widget config from the SDK core to enable or disable the
 * widget and logs the outcome through TBWidgetAnalyticsManager, while onDisabled cancels the
 * refresh job.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonElement;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.PlacementSharedUtil;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.InternalSdkPlusCoreInitCallback;
import com.cyratra.android.plus.home.screen.widget.job.WidgetRefreshJob;
import com.cyratra.android.plus.home.screen.widget.util.WidgetConfigValidator;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBHomeScreenWidget extends AppWidgetProvider {

    /**
     * Extra key on update intents built by getRefreshPendingIntent; handleIntent logs a refresh
     * event only when its value equals NO_CONTENT_REASON or NO_INTERNET_REASON, and any other
     * value or a missing extra logs nothing.
     */
    public static final String WIDGET_REFRESH_REASON = "widget_refresh_reason";

    public static final String NO_CONTENT_REASON = "no content";

    public static final String NO_INTERNET_REASON = "no internet";

    /**
     * Mutable static state that starts as true, so an online widget shows the message panel until
     * something sets it to false; being a static field, it returns to true whenever the process
     * restarts.
     */
    public static boolean isNoContentState = true;

    private static final String TAG = TBHomeScreenWidget.class.getSimpleName();

    /**
     * Private action strings for the PendingIntents that target this receiver; handleIntent
     * matches them with equals, so renaming one breaks the intents already handed to the launcher.
     */
    private static final String WIDGET_ITEM_ACTION_CLICK = "widget_item_click_action";

    private static final String OPEN_APP_ACTION = "open_app_action";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Written once per call before the loop, so the timestamp moves even when appWidgetIds is
        // empty.
        new WidgetLocalStorage(context).setLastWidgetRefreshTimestamp(System.currentTimeMillis());
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each call fetches the widget manager asynchronously, so the views reach the launcher
            // later than this loop ends.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // super dispatches the standard lifecycle actions; the refresh intents built here carry no
        // EXTRA_APPWIDGET_IDS, so super leaves them alone and handleIntent performs their update.
        super.onReceive(context, intent);
        WidgetBridgeInternal.getWidgetManagerAsync(new IWidgetManager.WidgetManagerInternalCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable e) {
                Log.e(TAG, "onManagerRetrieveFailed: cannot handle intent, failed to get widget manager");
            }

            @Override
            public void onManagerRetrieved(IWidgetManager widgetManager) {
                handleIntent(context, intent, widgetManager);
            }
        });
    }

    private void handleIntent(Context context, Intent intent, IWidgetManager widgetManager) {
        TBWidgetAnalyticsManager tbWidgetAnalyticsManager = widgetManager.getTbWidgetAnalyticsManager();
        // Redraws every instance of this provider rather than the IDs in the intent, so a refresh
        // tapped on one widget also updates all the others.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TBHomeScreenWidget.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                Log.i(TAG, "onReceive: trigger widget update");
                // Tells the list's remote adapter to reload its data before onUpdate rebuilds the
                // surrounding views.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.tbWidgetList);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            // Intents from sendRefreshBroadcast and system updates have no reason extra, so they
            // refresh without an analytics event.
            if (intent.getStringExtra(WIDGET_REFRESH_REASON) != null) {
                String reason = intent.getStringExtra(WIDGET_REFRESH_REASON);
                if (reason.equals(NO_CONTENT_REASON)) {
                    tbWidgetAnalyticsManager.sendWidgetAppRefreshEvent(NO_CONTENT_REASON);
                } else if (reason.equals(NO_INTERNET_REASON)) {
                    tbWidgetAnalyticsManager.sendWidgetAppRefreshEvent(NO_INTERNET_REASON);
                }
            }
        }
        // The fill-in extras of the tapped list row, merged into the click template, are forwarded
        // to whichever activity handles the implicit item-click action.
        if (WIDGET_ITEM_ACTION_CLICK.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Intent actionIntent = new Intent("com.cyratra.android.plus.home.screen.widget.ITEM_CLICK_ACTION");
            if (extras != null) {
                actionIntent.putExtras(extras);
            }

            // NEW_TASK is required because a broadcast receiver context has no activity task;
            // SINGLE_TOP with CLEAR_TOP brings an existing instance forward instead of stacking a
            // new one.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Checking resolveActivity avoids an ActivityNotFoundException when the host app
            // declares no handler; the click event is still sent in that case.
            if (actionIntent.resolveActivity(context.getApplicationContext().getPackageManager()) != null) {
                context.startActivity(actionIntent);
            } else {
                Log.d(TAG, "No Activity available to handle action");
            }
            sendClickEvent(tbWidgetAnalyticsManager, extras);
        }

        // The launch intent of this app's own package opens its main entry; the open-app event is
        // sent even when no launch intent exists.
        if (OPEN_APP_ACTION.equals(intent.getAction())) {
            Intent launchIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            } else {
                Logger.e(TAG, "Unable to launch main activity");
            }
            tbWidgetAnalyticsManager.sendWidgetOpenAppEvent();
        }
    }

    /**
     * Turns the clicked row into an analytics event. getInt returns 0 when the position extra is
     * missing, so that case maps to the first item; for example, with three items, position 2
     * reports the third item and position 3 or -1 sends nothing.
     */
    private void sendClickEvent(TBWidgetAnalyticsManager tbWidgetAnalyticsManager, Bundle extras) {
        if (extras == null) {
            return;
        }
        TBPlacement placement = extras.getParcelable("widget_placement");
        int displayedPosition = extras.getInt("widget_clicked_item_position");

        if (placement == null || placement.getItems().isEmpty() || displayedPosition == -1 || displayedPosition >= placement.getItems().size()) {
            return;
        }

        TBRecommendationItem clickedItem = placement.getItems().get(displayedPosition);
        String itemId;
        String clickUrl;
        String title;
        boolean isOrganic;
        // A null entry in the list sends no event.
        if (clickedItem != null) {
            itemId = PlacementSharedUtil.getItemId(clickedItem);
            clickUrl = PlacementSharedUtil.getItemClickUrl(clickedItem);
            title = PlacementSharedUtil.getItemTitle(clickedItem);
            isOrganic = PlacementSharedUtil.isItemOrganic(clickedItem);
            tbWidgetAnalyticsManager.sendClickOnWidgetItemEvent(placement,
                    itemId,
                    clickUrl,
                    title,
                    isOrganic);
        }
    }

    /**
     * Explicit broadcast to this provider with no reason extra, so handleIntent redraws every
     * instance but logs no refresh event.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName componentName = new ComponentName(context, TBHomeScreenWidget.class);
        intent.setComponent(componentName);
        context.sendBroadcast(intent);
    }

    /**
     * Builds fresh RemoteViews and wires their intents synchronously, then, once the manager is
     * available, fills the header, chooses the visible panel, pushes the views and schedules the
     * next refresh with the configured interval.
     */
    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                final int appWidgetId) {

        final int appDefaultIcon = context.getApplicationInfo().icon;
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);

        getIntents(context, appWidgetId, views);

        WidgetBridgeInternal.getWidgetManagerAsync(new IWidgetManager.WidgetManagerInternalCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable e) {
                Log.e(TAG, "updateAppWidget: " + e.getMessage());
            }

            @Override
            public void onManagerRetrieved(IWidgetManager widgetManager) {
                Log.d(TAG, "updateAppWidget: is initialized: " + widgetManager.isInitialized());
                WidgetLocalStorage storage = widgetManager.getWidgetLocalStorage();
                WidgetConfig config = widgetManager.widgetConfig();
                int iconId = storage.getWidgetIconId();
                String widgetTitle = getCorrectNameForWidget(context, config.getWidgetLabel(), storage.getWidgetTitle());
                // A stored icon id of -1 means no custom icon, so the app's own launcher icon is
                // shown.
                if (iconId == -1) {
                    views.setImageViewResource(R.id.app_logoIv, appDefaultIcon);
                } else {
                    views.setImageViewResource(R.id.app_logoIv, iconId);
                }
                views.setTextViewText(R.id.appLabelTv, widgetTitle);

                // Being offline takes precedence over isNoContentState; the offline branch shows
                // the panel without setting widget_messageTv, so that view keeps its layout text.
                if (!ConditionCheckUtil.isNetworkAvailable(context)) {
                    views.setViewVisibility(R.id.no_contentContainer, View.VISIBLE);
                    views.setViewVisibility(R.id.tbWidgetList, View.GONE);
                } else if (isNoContentState) {
                    views.setViewVisibility(R.id.no_contentContainer, View.VISIBLE);
                    views.setTextViewText(R.id.widget_messageTv, "No new items are available, please refresh");
                    views.setViewVisibility(R.id.tbWidgetList, View.GONE);
                } else {
                    views.setViewVisibility(R.id.no_contentContainer, View.GONE);
                    views.setViewVisibility(R.id.tbWidgetList, View.VISIBLE);
                }

                appWidgetManager.updateAppWidget(appWidgetId, views);

                WidgetRefreshJob.scheduleWidgetUpdate(context, config.getWidgetRefreshIntervalMs());
            }
        });
    }

    /**
     * Core init failure disables the widget without an event, since there is no analytics manager.
     * A missing config, an invalid config or a disabled feature flag disables the widget and sends
     * a disabled event; only a valid config with the flag on enables the widget.
     */
    @Override
    public void onEnabled(final Context context) {
        BridgeInternalCore.getSdkPlusCoreAsync(new InternalSdkPlusCoreInitCallback() {

            @Override
            public void onSdkPlusCoreInitFailed(Throwable e) {
                Log.e(TAG, "onSdkPlusCoreInitFailed: " + e.getMessage());
                disableWidgetIfNeeded(new WidgetManager(), context);
            }

            @Override
            public void onSdkPlusCoreInitSuccessful(ISdkPlusCore iSdkPlusCore) {

                JsonElement widgetConfigJson = iSdkPlusCore.getSdkPlusConfig().getWidgetConfig();

                final WidgetManager widgetManager = new WidgetManager();
                TBWidgetAnalyticsManager widgetAnalyticsManager = new TBWidgetAnalyticsManager(iSdkPlusCore);
                if (widgetConfigJson != null) {
                    WidgetConfigValidator validator = new WidgetConfigValidator();
                    boolean isValid = validator.isConfigValid(widgetConfigJson);
                    if (isValid) {
                        WidgetConfig widgetConfig = validator.parseConfig(widgetConfigJson, WidgetConfig.class);

                        // Parsing can still return null after validation, and then a default
                        // WidgetConfig decides the feature flag.
                        if (widgetConfig == null) {
                            widgetConfig = new WidgetConfig();
                        }

                        boolean isWidgetFeatureConfigEnable = widgetConfig.isAppWidgetFeatureEnabled();
                        if (isWidgetFeatureConfigEnable) {
                            Log.i(TAG, "onSdkPlusCoreInitSuccessful: widget is enabled in remote config, enabled");
                            widgetManager.enableWidget(context);
                            widgetAnalyticsManager.sendWidgetEnabledEvent();
                        } else {
                            Log.e(TAG, "onSdkPlusCoreInitSuccessful: widget is disabled in remote config");
                            disableWidgetIfNeeded(widgetManager, context);
                            widgetAnalyticsManager.sendWidgetDisabledEvent();
                        }
                    } else {
                        Log.e(TAG, "onSdkPlusCoreInitSuccessful: invalid widget config disable widget");
                        disableWidgetIfNeeded(widgetManager, context);
                        widgetAnalyticsManager.sendWidgetDisabledEvent();
                    }
                } else {
                    Log.e(TAG, "onSdkPlusCoreInitSuccessful: widget config is missing");
                    disableWidgetIfNeeded(widgetManager, context);
                    widgetAnalyticsManager.sendWidgetDisabledEvent();
                }

            }
        });

    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed, so no further scheduled refreshes fire.
        WidgetRefreshJob.cancelScheduledJob(context);
    }

    /**
     * Always disables the widget and shows the toast, whatever its current state.
     */
    private void disableWidgetIfNeeded(WidgetManager widgetManager, Context context) {
        widgetManager.disableWidget(context);
        Toast.makeText(context, "home screen widget is not available", Toast.LENGTH_LONG).show();
    }

    /**
     * Attaches four things to the views: the click template shared by list rows, the remote
     * adapter service, the open-app action on the stories container and the refresh button.
     */
    private static void getIntents(Context context, int appWidgetId, RemoteViews views) {

        PendingIntent clickIntentTemplate = getPendingIntentForItemClick(context);
        views.setPendingIntentTemplate(R.id.tbWidgetList, clickIntentTemplate);

        // Setup the intent to launch the service.
        Intent widgetListAdapterIntent = getWidgetListAdapterIntent(context, appWidgetId);
        views.setRemoteAdapter(R.id.tbWidgetList, widgetListAdapterIntent);

        PendingIntent openAppIntent = getOpenAppPendingIntent(context, appWidgetId);
        views.setOnClickPendingIntent(R.id.all_storiesContainer, openAppIntent);

        PendingIntent refreshClickPendingIntent = getRefreshPendingIntent(context, appWidgetId);
        views.setOnClickPendingIntent(R.id.widget_refreshBtn, refreshClickPendingIntent);
    }

    private static PendingIntent getOpenAppPendingIntent(Context context, int appWidgetId) {
        Intent appPendingClickIntent = new Intent(context, TBHomeScreenWidget.class);
        appPendingClickIntent.setAction(OPEN_APP_ACTION);
        // Using appWidgetId as the request code gives each widget instance its own PendingIntent;
        // the refresh intent shares that code but differs by action, so the two stay distinct.
        return PendingIntent.getBroadcast(context, appWidgetId, appPendingClickIntent, 0);
    }

    private static Intent getWidgetListAdapterIntent(Context context, int appWidgetId) {
        // Set up the intent that starts the TBWidgetService, which will
        // provide the views for this collection.
        Intent widgetListAdapterIntent = new Intent(context, TBWidgetService.class);
        // Add the app widget ID to the intent extras.
        widgetListAdapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        widgetListAdapterIntent.setData(Uri.parse(widgetListAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return widgetListAdapterIntent;
    }

    /**
     * The reason is fixed when the views are built, not when the button is tapped. With flags 0,
     * getBroadcast returns any matching PendingIntent unchanged, and extras do not take part in
     * that match, so an existing one keeps the reason it was created with.
     */
    private static PendingIntent getRefreshPendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, TBHomeScreenWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        if (ConditionCheckUtil.isNetworkAvailable(context)) {
            intent.putExtra(WIDGET_REFRESH_REASON, NO_CONTENT_REASON);
        } else {
            intent.putExtra(WIDGET_REFRESH_REASON, NO_INTERNET_REASON);
        }

        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }

    private static PendingIntent getPendingIntentForItemClick(Context context) {
        Intent actionClickIntent = new Intent(context, TBHomeScreenWidget.class);
        actionClickIntent.setAction(WIDGET_ITEM_ACTION_CLICK);
        // Request code 0 and one fixed action give all instances the same template; each row's
        // fill-in intent supplies the placement and position.
        return PendingIntent.getBroadcast(context, 0, actionClickIntent, 0);
    }

    /**
     * Precedence is the config label, then the stored title, then the package manager's app label.
     * For example, a label of "" with a stored title of "News" returns "News". Any exception,
     * including a failed cast when the label is not a String, yields "".
     */
    private static String getCorrectNameForWidget(@NonNull Context context, @Nullable String label, @Nullable String localUserApplicationName) {

        String labelName = !TextUtils.isEmpty(label) ? label : localUserApplicationName;

        if (TextUtils.isEmpty(labelName)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                labelName = (String) pm.getApplicationLabel(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
                labelName = "";
            }
            return labelName;
        } else {
            return labelName;
        }
    }
}
