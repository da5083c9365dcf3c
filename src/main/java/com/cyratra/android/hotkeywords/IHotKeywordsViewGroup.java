package com.cyratra.android.hotkeywords;

import android.view.ViewGroup;

/**
 * IHotKeywordsViewGroup is an interface that defines a contract for implementing Hot Keywords view group.
 * It provides methods for accessing, destroying, and updating the appearance of already read chips.
 */
public interface IHotKeywordsViewGroup {

    /**
     * Returns the ViewGroup that contains the Hot Keywords view.
     *
     * @return The ViewGroup that represents the Hot Keywords view.
     */
    ViewGroup getHotKeywordsView();

    /**
     * Updates the appearance of chips that have already been read, if needed.
     * This method should be implemented to visually distinguish previously considered chips.
     */
    void updateAlreadyReadChipsAppearanceIfNeeded();

    /**
     * Destroys the Hot Keywords view group, cleaning up any resources used.
     * This method should be called when the view group is no longer needed.
     */
    void destroyHotKeywordsView();
}
