/*
 * Abstract hot-keywords manager that adds no members to AbsHotKeywordsManager.
 */
package com.cyratra.android.hotkeywords;

import com.cyratra.android.plus.core.AbsHotKeywordsManager;

public abstract class IHotKeywordsManager extends AbsHotKeywordsManager {

}
