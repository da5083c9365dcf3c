package com.ralsadex.clean.plugin;

import com.ralsadex.clean.plugin.boost.BoostManager;

/**
 * The clean plug-in's entry for its host app: the host sets listener to receive the actions the
 * plug-in's reminders send (".ACTION_BOOST", ".ACTION_JUNK", ".ACTION_COOL", ".ACTION_SAVER"),
 * and runs boosts through getBoostManager().
 */
public class CleanPluginHost {
    private static final CleanPluginHost INSTANCE = new CleanPluginHost();

    public interface ActionListener {
        void onAction(String action);
    }

    public volatile ActionListener listener;
    private final BoostManager boostManager = new BoostManager();

    public static CleanPluginHost instance() {
        return INSTANCE;
    }

    public BoostManager getBoostManager() {
        return boostManager;
    }
}
