/*
 * Runs the home-screen widget feature behind IWidgetManager. init must succeed first: it validates
 * and parses the remote widget config, creates the analytics manager and both local stores,
 * initializes TaboolaApi if needed, and only then sets the initialized flag and reports success.
 * Until then appContext, widgetConfig and the stores are null, so fetchContent,
 * rescheduleJobIfNeeded, the setters and isWidgetInstanceExist depend on that order. fetchContent
 * loads recommendations for the valid placements, handleClick opens an item chosen from a Bundle,
 * and enableWidget and disableWidget switch the TBHomeScreenWidget component on or off.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonElement;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.common.ResourcesUtil;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.core.CoreConfig;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.home.screen.widget.WidgetConfig.WidgetContentConfig.CategoryToPlacementItem;
import com.cyratra.android.plus.home.screen.widget.content.WidgetContentRepository;
import com.cyratra.android.plus.home.screen.widget.job.WidgetRefreshJob;
import com.cyratra.android.plus.home.screen.widget.util.WidgetConfigValidator;
import com.cyratra.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to control the Taboola home widget flow
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WidgetManager extends IWidgetManager {
    /**
     * Sentinel compared against the clicked position read from the click Bundle.
     */
    private static final int INVALID_ITEM_POSITION = -1;

    public static final String WIDGET_PLACEMENT_KEY = "widget_placement";
    public static final String WIDGET_CLICKED_ITEM_POSITION_KEY = "widget_clicked_item_position";
    private static final String TAG = "WidgetManager";

    private TBWidgetAnalyticsManager tbWidgetAnalyticsManager;
    private Context appContext;
    private WidgetLocalStorage widgetLocalStorage;
    private boolean isWidgetInitialized = false;
    private WidgetConfig widgetConfig;
    private SharedLocalStorage sharedLocalStorage;

    /**
     * Returns a new map with only the entries whose placementName is non-empty, for example {news:
     * "p1", sports: ""} gives {news: "p1"}. Values must be non-null, since each one's name is
     * read.
     */
    private HashMap<String, CategoryToPlacementItem> getValidCategorizedPlacementMap(HashMap<String, CategoryToPlacementItem> placementMap) {
        HashMap<String, CategoryToPlacementItem> validPlacementMap = new HashMap<>();
        for (Map.Entry<String, CategoryToPlacementItem> entry : placementMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue().placementName)) {
                validPlacementMap.put(entry.getKey(), entry.getValue());
            }
        }
        return validPlacementMap;
    }

    /**
     * A click is forwarded only when TaboolaApi is initialized; otherwise it is logged and
     * dropped.
     */
    private void handleItemClick(@NonNull TBRecommendationItem item, Context context) {
        if (TaboolaApi.getInstance().isInitialized()) {
            item.handleClick(context);
        } else {
            Log.e(TAG, "cannot handle widget item click, TaboolaApi is not initialized");
        }
    }

    /**
     * Widget extras are added after the button configuration, so they win when a key appears in
     * both; enableFullRawDataResponse is put last and is therefore always "true", whatever either
     * map holds.
     */
    private void initTaboolaApi(String taboolaApiKey, String taboolaPublisherName, Map<String, String> effectActionButtonsConfiguration, Map<String, String> widgetExtraProperties) {
        Map<String, String> effectActionMergedParams = new HashMap<>();
        if (effectActionButtonsConfiguration != null) {
            effectActionMergedParams.putAll(effectActionButtonsConfiguration);
        }
        if (widgetExtraProperties != null && !widgetExtraProperties.isEmpty()) {
            effectActionMergedParams.putAll(widgetExtraProperties);
        }
        effectActionMergedParams.put("enableFullRawDataResponse", "true");
        TaboolaApi.getInstance().init(appContext, taboolaPublisherName, taboolaApiKey, effectActionMergedParams);
    }

    public WidgetManager() {

    }

    @Override
    public void disableWidget(@NonNull Context context) {
        Log.i(TAG, "disableWidget: ");
        // Disabling the widget's component hides it from the system; DONT_KILL_APP keeps the app
        // process running during the change.
        ComponentName componentName = new ComponentName(context, TBHomeScreenWidget.class);
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void enableWidget(@NonNull Context context) {
        Log.i("TBAppWidget", "enableWidget: ");
        ComponentName componentName = new ComponentName(context, TBHomeScreenWidget.class);
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void fetchContent(WidgetContentRepository.OnContentFetchCallback callback) {
        // The current time in milliseconds, as text, serves as the page view id, so each fetch
        // gets a new one.
        String pageViewId = String.valueOf(System.currentTimeMillis());
        HashMap<String, CategoryToPlacementItem> categorizedPlacements = getValidCategorizedPlacementMap(widgetConfig.getWidgetContentConfig().getCategorizedPlacements());
        // When no placement has a name, only an error is logged and the callback is never called.
        if (!categorizedPlacements.isEmpty()) {
            String userId = sharedLocalStorage.getUserUnifiedId();
            WidgetContentRepository widgetContentRepository = new WidgetContentRepository();
            widgetContentRepository.execute(tbWidgetAnalyticsManager, categorizedPlacements, userId, pageViewId, callback);
        } else {
            Log.e(TAG, "fetchContent: cannot fetch the content, valid placements map is empty");
        }
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public TBWidgetAnalyticsManager getTbWidgetAnalyticsManager() {
        return tbWidgetAnalyticsManager;
    }

    @Override
    public WidgetLocalStorage getWidgetLocalStorage() {
        return widgetLocalStorage;
    }

    @Override
    public void handleClick(@NonNull Bundle bundle, @NonNull Context context) {
        try {
            // A missing or wrongly typed entry yields null here, which is reported as an invalid
            // placement.
            TBPlacement placement = bundle.getParcelable(WIDGET_PLACEMENT_KEY);
            // getInt returns 0 when the key is absent, so a Bundle without a position selects the
            // first item rather than the -1 sentinel.
            int clickedItemIndex = bundle.getInt(WIDGET_CLICKED_ITEM_POSITION_KEY);
            boolean isPlacementValid = placement != null && !placement.getItems().isEmpty();
            if (isPlacementValid) {
                if (clickedItemIndex != INVALID_ITEM_POSITION) {
                    // An index outside the list throws here and ends in the catch below.
                    TBRecommendationItem item = placement.getItems().get(clickedItemIndex);
                    if (item != null) {
                        handleItemClick(item, context);
                    } else {
                        Logger.e(TAG, "recommendation item is invalid");
                    }
                } else {
                    Logger.e(TAG, "clicked index is invalid");
                }
            } else {
                Logger.e(TAG, "placement is invalid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(SdkPlusCore sdkPlusCore, Map<String, String> internalExtraProperties, InternalFeatureInitCallback initCallback) {
        WidgetConfigValidator widgetConfigValidator = new WidgetConfigValidator();
        JsonElement sdkPlusWidgetConfig = sdkPlusCore.getSdkPlusConfig().getWidgetConfig();
        // A missing config and an invalid config both fail the feature, and in both cases no field
        // is set and isInitialized stays false.
        if (sdkPlusWidgetConfig != null) {
            if (widgetConfigValidator.isConfigValid(sdkPlusWidgetConfig)) {
                // The context is stored only after validation passes.
                appContext = sdkPlusCore.getApplicationContext();
                WidgetConfig widgetConfigFromRemote = widgetConfigValidator.parseConfig(sdkPlusWidgetConfig, WidgetConfig.class);
                // If parsing yields null, a default config is used, which leaves the feature
                // disabled with a one-hour interval.
                if (widgetConfigFromRemote != null) {
                    widgetConfig = widgetConfigFromRemote;
                } else {
                    widgetConfig = new WidgetConfig();
                }
                tbWidgetAnalyticsManager = new TBWidgetAnalyticsManager(sdkPlusCore);
                widgetLocalStorage = new WidgetLocalStorage(appContext);
                sharedLocalStorage = new SharedLocalStorage(appContext);
                CoreConfig coreConfig = sdkPlusCore.getSdkPlusConfig().getCoreConfig();
                // TaboolaApi is initialized only once; if something else initialized it first, the
                // widget's extra properties are not applied.
                if (!TaboolaApi.getInstance().isInitialized()) {
                    initTaboolaApi(coreConfig.getTaboolaApiKey(), sdkPlusCore.getLocalizedPublisherName(), internalExtraProperties, widgetConfig.getWidgetContentConfig().getExtraProperties());
                }

                // The flag is set before the success callback, so code run from the callback
                // already sees isInitialized as true.
                isWidgetInitialized = true;
                initCallback.onFeatureInitSuccessful(PlusFeature.APP_WIDGET);
            } else {
                initCallback.onFeatureInitFailed(PlusFeature.APP_WIDGET, new IllegalStateException("widget config is invalid"));
            }
        } else {
            initCallback.onFeatureInitFailed(PlusFeature.APP_WIDGET, new IllegalStateException("widget config is missing"));
        }
    }

    @Override
    public boolean isInitialized() {
        return isWidgetInitialized;
    }

    @Override
    public boolean isWidgetInstanceExist() {
        // Counts the TBHomeScreenWidget instances the user has placed; an empty id array means
        // none exist.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, TBHomeScreenWidget.class));
        return appWidgetIds.length != 0;
    }

    @Override
    public void rescheduleJobIfNeeded() {
        // The refresh job is scheduled only when the feature is enabled, at least one widget is
        // placed and the job is not already running, with the interval taken from the config.
        if (widgetConfig.isAppWidgetFeatureEnabled()) {
            if (isWidgetInstanceExist()) {
                if (!WidgetRefreshJob.isJobRunning(appContext)) {
                    WidgetRefreshJob.scheduleWidgetUpdate(appContext, widgetConfig.getWidgetRefreshIntervalMs());
                    Log.i(TAG, "rescheduleJobIfNeeded: rescheduleJobIfNeeded: successfully restored notification refresh job");
                } else {
                    Log.i(TAG, "rescheduleJobIfNeeded: job is already scheduled, no actions needed");
                }
            } else {
                Log.i(TAG, "rescheduleJobIfNeeded: there are no active widgets, no actions needed");
            }
        } else {
            Log.d(TAG, "rescheduleJobIfNeeded: Scheduled notifications are disabled");
        }
    }

    @Override
    public void setWidgetIconId(int iconId) {
        // The id is saved only if ResourcesUtil accepts it as a resource in this app; otherwise
        // the stored id is unchanged.
        if (ResourcesUtil.isResourceValid(appContext, iconId)) {
            widgetLocalStorage.setWidgetIconId(iconId);
        }
    }

    @Override
    public void setWidgetTitle(String title) {
        // Null or empty titles are ignored, so the previously stored title stays in place.
        if (!TextUtils.isEmpty(title)) {
            widgetLocalStorage.setWidgetTitle(title);
        }
    }

    @Override
    public WidgetConfig widgetConfig() {
        return widgetConfig;
    }
}
