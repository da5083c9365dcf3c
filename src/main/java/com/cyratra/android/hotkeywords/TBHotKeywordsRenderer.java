package com.cyratra.android.hotkeywords;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.hotkeywords.model.ChipsSettings;
import com.cyratra.android.hotkeywords.model.HotTopics;

/**
 * The TBHotKeywordsRenderer class is responsible for rendering the view and managing the functionality related to hot keywords.
 * It handles the creation, rendering, and display of hot keywords on the screen.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBHotKeywordsRenderer {

    /**
     * The context, storage and analytics manager are set once in the constructor and shared by
     * every view group this renderer creates.
     */
    @NonNull
    private Context appContext;
    @NonNull
    private TBHotKeywordsLocalStorage TBHotKeywordsLocalStorage;
    @NonNull
    private TBHotKeywordsAnalyticsManager analyticsManager;
    /**
     * This holds only the most recent view group. Each getHotKeyWordsContainer call replaces it.
     */
    private TBHotKeywordsViewGroup TBHotKeywordsViewGroup;

    /**
     * Constructs a new TBHotKeywordsRenderer instance with the required dependencies.
     *
     * @param context                The application context.
     * @param TBHotKeywordsLocalStorage The local storage for hot keywords.
     * @param analyticsManager       The analytics manager used for tracking events.
     */
    TBHotKeywordsRenderer(@NonNull Context context,
                          @NonNull TBHotKeywordsLocalStorage TBHotKeywordsLocalStorage,
                          @NonNull TBHotKeywordsAnalyticsManager analyticsManager) {
        this.appContext = context;
        this.TBHotKeywordsLocalStorage = TBHotKeywordsLocalStorage;
        this.analyticsManager = analyticsManager;
    }

    /**
     * Generates the hot keyword chips using the given hot topics data.
     *
     * @param hotTopics             The hot topics data containing the keywords to display.
     * @param onHotKeywordSelected  Listener to handle when a hot keyword is selected.
     * @param context               The application context.
     */
    void generateChips(HotTopics hotTopics,
                       OnHotKeywordSelected onHotKeywordSelected,
                       Context context) {
        // This requires getHotKeyWordsContainer to have run first, and the chips go to the latest
        // container.
        this.TBHotKeywordsViewGroup.generateChips(hotTopics, onHotKeywordSelected, context);
    }

    /**
     * Retrieves the container view for the hot keywords based on the provided chips settings.
     *
     * @param chipsSettings        The settings for the chips, can be null.
     * @param onHotKeywordsCreated Callback to notify when hot keywords view is created.
     */
    void getHotKeyWordsContainer(@Nullable ChipsSettings chipsSettings,
                                 @NonNull OnHotKeywordsCreated onHotKeywordsCreated) {
        // A new view group is built on every request, so earlier containers no longer receive
        // chips.
        this.TBHotKeywordsViewGroup = new TBHotKeywordsViewGroup(appContext, chipsSettings, TBHotKeywordsLocalStorage,
                analyticsManager);
        // The view is handed out before any chips exist.
        onHotKeywordsCreated.onHotKeywordsViewCreated(this.TBHotKeywordsViewGroup.getIHotKeywordsViewGroup());

    }

    /**
     * Callback interface to notify when a hot keyword is selected.
     */
    public interface OnHotKeywordSelected {

        /**
         * The selected keyword is passed back as the model object.
         */
        void onHotKeywordsSelectedListener(HotTopics.KeyWords keyWords);
    }

    /**
     * Callback interface to notify when the hot keywords view is created or fails.
     */
    public interface OnHotKeywordsCreated {
        /**
         * For one request, created may be called and failed called afterwards.
         */
        void onHotKeywordsViewCreated(IHotKeywordsViewGroup keywordsViewGroup);

        void onHotKeywordsViewFailed(Throwable throwable);
    }
}
