package com.cyratra.android.plus.core;

/**
 * Enum for all features included in the SDK.
 */
public enum PlusFeature {
    /**
     * Order and names can matter wherever they are persisted or compared; add new constants at the
     * end.
     */
    SCHEDULED_NOTIFICATIONS,
    PUSH_NOTIFICATIONS,
    APP_WIDGET,
    HOME_SCREEN_NEWS,
    HOT_KEYWORDS,
    RE_ENGAGED_NOTIFICATION
}
