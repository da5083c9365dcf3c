package com.cyratra.android.hotkeywords;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonElement;
import com.cyratra.android.hotkeywords.model.ChipsSettings;
import com.cyratra.android.hotkeywords.model.HotKeywordsConfig;
import com.cyratra.android.hotkeywords.model.HotTopics;
import com.cyratra.android.hotkeywords.util.HotKeywordsConfigValidator;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.core.CoreConfig;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;

import java.util.HashSet;

/**
 * The TBHotKeywordsManager class extends IHotKeywordsManager and is responsible for managing the hot keywords feature within the Taboola SDK.
 * It provides the functionality to initialize the hot keywords feature, fetch and resolve hot topics, and render the view.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBHotKeywordsManager extends IHotKeywordsManager {

    /**
     * The fields below are set only by a successful init and stay null otherwise.
     */
    private static final String TAG = "TBHotKeywordsManager";
    private Context context;
    private TBHotKeywordsNetworkManager TBHotKeywordsNetworkManager;
    private TBHotKeywordsLocalStorage TBHotKeywordsLocalStorage;
    private TBHotKeywordsRenderer renderer;
    private CoreConfig coreConfig;
    /**
     * This flag turns true only after every component has been created.
     */
    private boolean isFeatureInitialized = false;
    private HotKeywordsConfig hotKeywordsConfig;

    /**
     * Checks and resets the list of already-read hot topics if the refresh interval has passed.
     * If the time since the last refresh exceeds the keyword lifespan, the checked hot keywords are cleared.
     */
    private void resetAlreadyReadHotTopicsIfNeeded() {
        // A stored timestamp of 0 means the interval is treated as passed on the first run.
        long timeStamp = TBHotKeywordsLocalStorage.getLastHotKeywordsRefreshTimestamp();
        long keywordLifespanIntervalMs = hotKeywordsConfig.getKeywordLifespanIntervalMs();
        // Once the lifespan has passed, the read set is emptied and the clock restarted. The next
        // reset therefore comes one full lifespan after this one, not after the previous stored
        // time.
        if (ConditionCheckUtil.didMinTriggerIntervalPass(timeStamp, keywordLifespanIntervalMs, System.currentTimeMillis())) {
            //reset last hot keywords,
            TBHotKeywordsLocalStorage.setCheckedHotKeywords(new HashSet<>());
            TBHotKeywordsLocalStorage.setLastHotKeywordsRefreshTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Fetches and creates an hot keywords view based on the given placement name and chips settings.
     *
     * @param placementName         The name of the placement where the hot keywords will be displayed.
     * @param chipsSettings         The customization settings for the chips (hot keywords view).
     * @param onHotKeywordsCreated  A callback to notify when the hot keywords view has been created or failed.
     * @param onHotKeywordsSelected A listener that is triggered when a hot keyword is selected.
     */
    @Override
    public void getHotKeywordsView(@NonNull String placementName, @Nullable ChipsSettings chipsSettings, @NonNull TBHotKeywordsRenderer.OnHotKeywordsCreated onHotKeywordsCreated, @NonNull TBHotKeywordsRenderer.OnHotKeywordSelected onHotKeywordsSelected) {
        // This method relies on init having succeeded, because it reads hotKeywordsConfig and the
        // components built there.
        if (hotKeywordsConfig.isHotKeywordsFeatureEnabled()) {
            // The container is created and handed to the caller before the network request starts.
            // The caller gets an empty view first, and the chips are filled in later.
            renderer.getHotKeyWordsContainer(chipsSettings, onHotKeywordsCreated);
            TBHotKeywordsNetworkManager.getHotTopics(hotKeywordsConfig.getProtocolVersion(), placementName, coreConfig.getTaboolaApiKey(), hotKeywordsConfig.getMethodName(), hotKeywordsConfig.getAppType(), new TBHotKeywordsNetworkManager.OnTopicsReceivedCallback() {
                @Override
                public void onTopicsReceivedSuccessful(HotTopics hotTopics) {
                    // The reset runs before chips are generated, so expired read marks do not
                    // affect this rendering.
                    resetAlreadyReadHotTopicsIfNeeded();
                    renderer.generateChips(hotTopics, onHotKeywordsSelected, context);
                }

                @Override
                public void onTopicsReceivedFailed(Throwable throwable) {
                    // A failure is reported through onHotKeywordsViewFailed even though
                    // onHotKeywordsViewCreated has already been called for this request.
                    Log.e(TAG, "onTopicsReceivedFailed: " + throwable.getMessage());
                    onHotKeywordsCreated.onHotKeywordsViewFailed(throwable);
                }
            });
        } else {
            // When the feature is disabled remotely, no view is created and no request is made.
            onHotKeywordsCreated.onHotKeywordsViewFailed(new Throwable("Hot keywords feature disabled via remote config"));
        }
    }

    /**
     * Initializes the hot keywords feature by setting up the required configurations and components.
     *
     * @param sdkPlusCore          The core SDK plus configuration and utilities.
     * @param featureInitCallback A callback to handle the success or failure of the feature initialization.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void init(SdkPlusCore sdkPlusCore, InternalFeatureInitCallback featureInitCallback) {
        HotKeywordsConfigValidator hotKeywordsConfigValidator = new HotKeywordsConfigValidator();
        JsonElement hotKeywordsConfig = sdkPlusCore.getSdkPlusConfig().getHotKeywordsConfig();
        // The context is stored even when init fails.
        context = sdkPlusCore.getApplicationContext();
        // A missing config and an invalid config are reported with different messages, both as
        // IllegalAccessException.
        if (hotKeywordsConfig != null) {
            boolean isConfigValid = hotKeywordsConfigValidator.isConfigValid(hotKeywordsConfig);
            if (!isConfigValid) {
                featureInitCallback.onFeatureInitFailed(PlusFeature.HOT_KEYWORDS, new IllegalAccessException("Hot keywords config is invalid, some properties are missing or invalid"));
            } else {

                TBHotKeywordsAnalyticsManager TBHotKeywordsAnalyticsManager = new TBHotKeywordsAnalyticsManager(sdkPlusCore);
                // Parsing happens only after validation, so the parsed config is assumed complete.
                this.hotKeywordsConfig = hotKeywordsConfigValidator.parseConfig(hotKeywordsConfig, HotKeywordsConfig.class);
                coreConfig = sdkPlusCore.getSdkPlusConfig().getCoreConfig();
                TBHotKeywordsNetworkManager = new TBHotKeywordsNetworkManager();
                TBHotKeywordsLocalStorage = new TBHotKeywordsLocalStorage(context);
                // The renderer shares this storage instance, so read marks written by the view are
                // the same ones reset here.
                renderer = new TBHotKeywordsRenderer(context, TBHotKeywordsLocalStorage, TBHotKeywordsAnalyticsManager);
                isFeatureInitialized = true;
                // The success callback runs only after the flag is set, so isInitialized() returns
                // true inside it.
                featureInitCallback.onFeatureInitSuccessful(PlusFeature.HOT_KEYWORDS);
            }

        } else {
            featureInitCallback.onFeatureInitFailed(PlusFeature.HOT_KEYWORDS, new IllegalAccessException("Hot keywords config is invalid, config is missing"));
        }
    }

    /**
     * Checks whether the hot keywords feature has been successfully initialized.
     *
     * @return True if the feature is initialized, false otherwise.
     */
    @Override
    public boolean isInitialized() {
        // This stays false after a failed init. It is never reset back to false.
        return isFeatureInitialized;
    }
}
