package com.cyratra.android.plus.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.hotkeywords.TBHotKeywordsRenderer;
import com.cyratra.android.hotkeywords.model.ChipsSettings;

/**
 * Feature module that supplies hot keyword views through callbacks.
 */
public abstract class TBLHotKeywordsManager implements IFeatureModule {

	/**
	 * return a hot keyword view to the given listener callbacks using default {@link ChipsSettings}
	 * @param placement publisher placement id
	 * @param onHotKeywordsCreatedListener listener to retrieves the view
	 * @param onHotKeywordSelectedListener listener to handle when a keyword is selected
	 */
	public void getHotKeywordsView(@NonNull String placement,
	                               @NonNull TBHotKeywordsRenderer.OnHotKeywordsCreated onHotKeywordsCreatedListener,
	                               @NonNull TBHotKeywordsRenderer.OnHotKeywordSelected onHotKeywordSelectedListener) {
		// Passing null settings tells the implementation to use default ChipsSettings.
		getHotKeywordsView(placement, null, onHotKeywordsCreatedListener, onHotKeywordSelectedListener);
	}

	/**
	 * return a hot keyword view to the given listener callbacks
	 * @param placement publisher placement id
	 * @param settings keywords adapter customization
	 * @param onHotKeywordsCreatedListener listener to retrieves the view
	 * @param onHotKeywordSelectedListener listener to handle when a keyword is selected
	 */
	public abstract void getHotKeywordsView(@NonNull String placement,
	                                        @Nullable ChipsSettings settings,
	                                        @NonNull TBHotKeywordsRenderer.OnHotKeywordsCreated onHotKeywordsCreatedListener,
	                                        @NonNull TBHotKeywordsRenderer.OnHotKeywordSelected onHotKeywordSelectedListener);
}
