package com.cyratra.android.plus.core;

/**
 * @noinspection unused
 */
public abstract class TBWidgetManager implements IFeatureModule {

    /**
     * set the widget title
     *
     * @param title text to be preset on the widget header
     */
    public abstract void setWidgetTitle(String title);

    /**
     * Set the widget icon ID.
     *
     * @param appIcon icon resource to be displayed by the widget
     */
    public abstract void setWidgetIconId(int appIcon);
}
