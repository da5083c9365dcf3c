/*
 * Abstract hot keywords manager that adds initialization from the core with a completion callback.
 */
package com.cyratra.android.plus.core;

abstract public class AbsHotKeywordsManager extends TBLHotKeywordsManager {

    public abstract void init(final SdkPlusCore core, InternalFeatureInitCallback initCallback);
}
