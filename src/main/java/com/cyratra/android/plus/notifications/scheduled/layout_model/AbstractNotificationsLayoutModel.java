/*
 * Base for the layout models that turn a chosen notification layout into a JSON string. Each
 * subclass builds a Gson JsonElement in getJsonObject, and getModelString turns it into text. If
 * building fails, the error is logged and an empty string is returned. Separately, generateUiMode
 * packs a preferred collapsed and expanded layout name into a two-key org.json object string.
 */
package com.cyratra.android.plus.notifications.scheduled.layout_model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.cyratra.android.utils.Logger;

import org.json.JSONObject;

public abstract class AbstractNotificationsLayoutModel {
    private static final String TAG = AbstractNotificationsLayoutModel.class.getSimpleName();
    private static final String PREFERRED_COLLAPSED_LAYOUT = "preferredCollapsedLayout";
    private static final String PREFERRED_EXPANDED_LAYOUT = "preferredExpandedLayout";
    static final String LAYOUT = "layout";
    static final String COLLAPSED_LAYOUT = "collapsedLayout";
    static final String EXPANDED_LAYOUT = "expandedLayout";
    static final String MAX_NUMBER_OF_ITEMS = "maxNumberOfItems";
    static final String MIN_NUMBER_OF_ITEMS = "minNumberOfItems";
    static final String COLLAPSE_LAYOUT_SPECIFIC_CONFIG = "collapseLayoutSpecificConfig";
    static final String EXPANDED_LAYOUT_SPECIFIC_CONFIG = "expandedLayoutSpecificConfig";

    /**
     * One Gson instance shared by all subclasses for turning config objects into JSON trees, as
     * ReadMoreLayoutModel does with its layout-specific configs.
     */
    protected final Gson gson = new Gson();

    /**
     * Builds an object with the keys preferredCollapsedLayout and preferredExpandedLayout. Any
     * exception is logged and swallowed, so a failure returns the empty string instead of
     * throwing.
     */
    public String generateUiMode(@NonNull String preferredCollapseLayout, @NonNull String preferredExpandedLayout) {
        String uiMode = "";
        try {
            final JSONObject uiModeObject = new JSONObject();
            uiModeObject.put(PREFERRED_COLLAPSED_LAYOUT, preferredCollapseLayout);
            uiModeObject.put(PREFERRED_EXPANDED_LAYOUT, preferredExpandedLayout);
            uiMode = uiModeObject.toString();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return uiMode;
    }

    /**
     * Subclasses build their JSON here and may throw; getModelString is the caller that catches
     * and logs.
     */
    @NonNull
    abstract JsonElement getJsonObject() throws Exception;

    /**
     * Any exception from getJsonObject is logged and turned into an empty string, so callers never
     * see it thrown.
     */
    public String getModelString() {
        String modelString = "";
        try {
            modelString = getJsonObject().toString();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return modelString;
    }
}
