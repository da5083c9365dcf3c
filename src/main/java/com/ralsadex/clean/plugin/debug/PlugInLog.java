package com.ralsadex.clean.plugin.debug;

/**
 * The plug-in's log switch and tag.
 */
public class PlugInLog {
    public static boolean enabled = false;
    public static final String TAG = "Clean_PlugIn";
}
