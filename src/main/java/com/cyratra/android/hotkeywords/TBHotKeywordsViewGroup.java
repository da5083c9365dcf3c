/*
 * Builds and owns the hot keywords strip: a root RelativeLayout that first shows an inflated
 * placeholder and then, once generateChips runs, a horizontally scrolling ChipGroup with one Chip
 * per keyword. Chip state comes from the ids kept in TBHotKeywordsLocalStorage: stored ids start
 * checked, and checking a chip adds its id to that storage, reports a click through the analytics
 * manager and hands the keyword to the selection callback. Styling comes from the optional
 * ChipsSettings; when it is null the inflated layouts keep their own look. destroyHotKeywordsView
 * detaches the views and clears layoutInflater, which generateChips treats as the signal to
 * rebuild the container first.
 */
package com.cyratra.android.hotkeywords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyratra.android.hotkeywords.model.ChipsSettings;
import com.cyratra.android.hotkeywords.model.HotTopics;
import com.cyratra.android.plus.R;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The view group itself is never given children here; callers display the root returned by
 * getHotKeywordsView.
 */
@SuppressLint("ViewConstructor")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class TBHotKeywordsViewGroup extends RelativeLayout implements IHotKeywordsViewGroup {
    /**
     * Horizontal travel, in touch coordinates, beyond which lifting the finger counts as a scroll
     * for analytics.
     */
    private static final int MIN_SCROLL_DISTANCE = 100;
    private static final String TAG = TBHotKeywordsViewGroup.class.getSimpleName();
    @Nullable
    private ChipsSettings chipsSettings;
    private ChipGroup chipGroup;
    /**
     * Written on ACTION_DOWN and read on the following ACTION_UP by the scroll view's touch
     * listener, so the pair only holds meaning within one gesture.
     */
    private float downPositionX;
    /**
     * Kept from the last generateChips call so updateAlreadyReadChipsAppearanceIfNeeded can map
     * stored ids back to keyword names.
     */
    private HotTopics hotTopics;
    /**
     * Null after destroyHotKeywordsView; generateChips checks it to decide whether the container
     * must be rebuilt.
     */
    private LayoutInflater layoutInflater;
    private LinearLayout placeholder;
    private RelativeLayout hotKeywordsRoot;
    private float upPositionX;

    private TBHotKeywordsAnalyticsManager analyticsManager;
    private TBHotKeywordsLocalStorage hotKeywordsLocalStorage;

    TBHotKeywordsViewGroup(@NonNull Context context,
                           @Nullable ChipsSettings chipsSettings,
                           @NonNull TBHotKeywordsLocalStorage hotKeywordsLocalStorage,
                           @NonNull TBHotKeywordsAnalyticsManager analyticsManager) {
        super(context);
        this.analyticsManager = analyticsManager;
        this.hotKeywordsLocalStorage = hotKeywordsLocalStorage;
        this.chipsSettings = chipsSettings;
        // Only the placeholder is created here; chips wait until generateChips supplies the
        // keywords.
        createContainerForChips(context);
    }

    private ChipGroup configureChipGroup() {
        // Inflated without a parent so it can be added to the scroll view later, and stored in the
        // field so updateAlreadyReadChipsAppearanceIfNeeded can walk its children.
        chipGroup = (ChipGroup) layoutInflater.inflate(R.layout.layout_chipgroup, null);
        // Hidden until all chips are added; generateChips makes it visible.
        chipGroup.setVisibility(View.GONE);
        chipGroup.removeAllViews();
        // Without settings the spacing from the inflated layout stays.
        if (chipsSettings != null) {
            chipGroup.setChipSpacingHorizontal(chipsSettings.getChipSpacingHorizontal());
            chipGroup.setChipSpacingVertical(chipsSettings.getChipSpacingVertical());
        }
        return chipGroup;
    }

    private HorizontalScrollView configureHorizontalScrollView(@NonNull Context context) {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setVisibility(View.GONE);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setVerticalScrollBarEnabled(false);
        horizontalScrollView.removeAllViews();
        // Watches gestures only to report scrolls; returning false leaves scrolling and child
        // touches to the scroll view itself.
        horizontalScrollView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downPositionX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upPositionX = event.getX();
                        // Example: down at 300 and up at 150 give deltaX -150, whose magnitude
                        // exceeds 100, so a scroll event is sent; down at 300 and up at 260 give
                        // 40 and 560, so nothing is sent.
                        float deltaX = upPositionX - downPositionX;
                        float sumX = upPositionX + downPositionX;
                        if (Math.abs(deltaX) > MIN_SCROLL_DISTANCE || Math.abs(sumX) < MIN_SCROLL_DISTANCE) {
                            analyticsManager.sendHotKeywordsScrollEvent();
                        }
                    }
                }

                return false;
            }
        });
        return horizontalScrollView;
    }

    private void createContainerForChips(@NonNull Context context) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Must run before any inflation, since the placeholder, chip group and chips all use this
        // inflater.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeholder = (LinearLayout) layoutInflater.inflate(R.layout.layout_hotkeywords_placeholder, null);

        hotKeywordsRoot = new RelativeLayout(context);
        hotKeywordsRoot.setLayoutParams(layoutParams);
        hotKeywordsRoot.removeAllViews();
        // The placeholder is the root's only child until generateChips adds a scroll view and
        // hides it.
        hotKeywordsRoot.addView(placeholder);

        placeholder.setVisibility(View.VISIBLE);
    }

    private Chip generateHotKeywordChip(HotTopics.KeyWords keyWords,
                                        HashSet<String> alreadyReadHotKeywordsIdsList,
                                        TBHotKeywordsRenderer.OnHotKeywordSelected onHotKeywordsSelectedListener) {

        final Chip chip = (Chip) layoutInflater.inflate(R.layout.view_chip_item, null);
        String chipName = keyWords.getName();
        // Checked state is set before the listener is attached below, so the initial state neither
        // writes to storage nor sends analytics.
        chip.setChecked(isAlreadyReadHotKeyword(keyWords.getId(), alreadyReadHotKeywordsIdsList));
        // All styling sits in one try block: if a step throws, the earlier steps stay applied, the
        // rest are skipped, and the chip is still returned with its text and listener.
        if (chipsSettings != null) {
            try {
                Drawable checkedChipDrawable = chipsSettings.getCheckedChipDrawable();
                // With no drawable the checked icon is hidden rather than left to the layout
                // default.
                if (checkedChipDrawable != null) {
                    chip.setCheckedIconVisible(true);
                    chip.setCheckedIcon(checkedChipDrawable);
                } else {
                    chip.setCheckedIconVisible(false);
                }

                if (chipsSettings.shouldShowPrefix()) {
                    // Example: tag "#" and name "news" give the label "#news".
                    chipName = chipsSettings.getChipHashTag() + chipName;
                }

                // Each ColorStateList pairs chipStates[i] with the colour at index i; with the
                // builder defaults the first colour is for checked and the second for unchecked.
                chip.setTextColor(new ColorStateList(chipsSettings.getChipStates(), chipsSettings.getChipsTextStateColors()));
                chip.setChipBackgroundColor(new ColorStateList(chipsSettings.getChipStates(), chipsSettings.getChipsBackgroundStateColors()));
                chip.setChipStrokeColor(new ColorStateList(chipsSettings.getChipStates(), chipsSettings.getChipsStrokeStateColors()));
                chip.setChipCornerRadius(chipsSettings.getCornerRadius());
                chip.setChipStrokeWidth(chipsSettings.getChipStrokeWidth());

                // A value of -1 means no style was set; only the style matching the chip's current
                // checked state is applied.
                if (chipsSettings.getChipTextStyleCheckedId() != -1 && chip.isChecked()) {
                    chip.setTextAppearance(chipsSettings.getChipTextStyleCheckedId());
                }
                if (chipsSettings.getChipTextStyleUncheckedId() != -1 && !chip.isChecked()) {
                    chip.setTextAppearance(chipsSettings.getChipTextStyleUncheckedId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "Cannot apply chip settings to chip ", e);
            }
        }

        chip.setText(chipName);
        chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores the id: the stored set is read, the id added and the whole set
                // written back.
                if (isChecked) {
                    HashSet<String> alreadySelectedHotKeywords = hotKeywordsLocalStorage.getAlreadyReadHotKeywords();
                    alreadySelectedHotKeywords.add(keyWords.getId());
                    hotKeywordsLocalStorage.setCheckedHotKeywords(alreadySelectedHotKeywords);
                    if (chipsSettings != null) {
                        if (chipsSettings.getChipTextStyleCheckedId() != -1) {
                            chip.setTextAppearance(chipsSettings.getChipTextStyleCheckedId());
                        }
                    }
                } else {
                    // Unchecking is undone by checking the chip again, so a chip stays checked
                    // once read.
                    chip.setChecked(true);
                }
                // Analytics and the selection callback run on every checked-state change, not only
                // on the first check.
                analyticsManager.sendSendKeywordClickEvent(keyWords.getName(), keyWords.parseKeywordPlacementName());
                onHotKeywordsSelectedListener.onHotKeywordsSelectedListener(keyWords);
            }
        });

        return chip;
    }

    /**
     * Collects the names of keywords whose id matches a stored id, ignoring case; a keyword
     * matching several stored ids that differ only in case is added once per match, and an empty
     * id set gives an empty list.
     */
    private List<String> getSelectedChipsNames(HashSet<String> alreadyReadHotKeywordsIdsList, ArrayList<HotTopics.KeyWords> keyWords) {
        List<String> selectedChipsName = new ArrayList<>(alreadyReadHotKeywordsIdsList.size());
        for (HotTopics.KeyWords keyword : keyWords) {
            for (String id : alreadyReadHotKeywordsIdsList) {
                if (id.equalsIgnoreCase(keyword.getId())) {
                    selectedChipsName.add(keyword.getName());
                }
            }
        }
        return selectedChipsName;
    }

    /**
     * Scans the whole set instead of using contains so that ids differing only in case still
     * match; an empty set gives false.
     */
    private boolean isAlreadyReadHotKeyword(String hotKeywordId, HashSet<String> alreadyReadHotKeywordsIds) {
        for (String id : alreadyReadHotKeywordsIds) {
            if (hotKeywordId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detaches the given view from its parent; a null view or parent is only logged, and any
     * exception is printed and swallowed so teardown carries on.
     */
    private void removeViews(ViewGroup viewGroup) {
        try {
            if (viewGroup != null) {
                ViewParent parent = viewGroup.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(viewGroup);
                } else {
                    Log.i(TAG, "removeViews: cannot remove view, parent is null");
                }
            } else {
                Log.i(TAG, "removeViews: cannot remove view, view is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the chips views from their parents and releases the references to them.
     */
    @Override
    public void destroyHotKeywordsView() {
        // Each view is detached on its own: the chip group from its scroll view, the root from
        // wherever the caller placed it, and the placeholder from the root.
        removeViews(chipGroup);
        removeViews(hotKeywordsRoot);
        removeViews(placeholder);

        chipGroup = null;
        placeholder = null;
        hotKeywordsRoot = null;
        // Clearing the inflater marks this instance as torn down, so the next generateChips call
        // rebuilds the root and placeholder.
        layoutInflater = null;
    }

    void generateChips(HotTopics hotTopics,
                       TBHotKeywordsRenderer.OnHotKeywordSelected onHotKeywordsSelectedListener,
                       Context context) {
        if (layoutInflater == null) {
            createContainerForChips(context);
        }
        // A new scroll view and chip group are built on every call, and the chipGroup field then
        // points at the newest one.
        HorizontalScrollView scrollView = configureHorizontalScrollView(context);
        this.hotTopics = hotTopics;
        ViewGroup chipGroup = configureChipGroup();
        // Read once and shared by all chips of this call to set their initial checked state.
        HashSet<String> alreadyReadHotKeywordsIdsList = hotKeywordsLocalStorage.getAlreadyReadHotKeywords();

        // Chips are added in the order getKeyWords returns them.
        for (HotTopics.KeyWords keyWord : hotTopics.getKeyWords()) {
            chipGroup.addView(generateHotKeywordChip(keyWord, alreadyReadHotKeywordsIdsList, onHotKeywordsSelectedListener));
        }
        scrollView.addView(chipGroup);
        scrollView.setVisibility(View.VISIBLE);
        chipGroup.setVisibility(View.VISIBLE);
        // The placeholder is hidden only after every chip is in place.
        placeholder.setVisibility(View.GONE);
        // Each call appends another scroll view to the root; earlier ones are not removed here.
        hotKeywordsRoot.addView(scrollView);
        // Reported once per generateChips call, after the strip is attached to the root.
        analyticsManager.sendHotKeywordVisibleEvent();
    }

    @Override
    public ViewGroup getHotKeywordsView() {
        // Returns null after destroyHotKeywordsView until generateChips runs again.
        return hotKeywordsRoot;
    }

    /**
     * Applies the checked text style to the chips whose hot keywords ids are stored as already read.
     */
    @Override
    public void updateAlreadyReadChipsAppearanceIfNeeded() {
        try {
            // Nothing happens without a checked style id, since that style is the only change made
            // here.
            if (chipsSettings != null && chipsSettings.getChipTextStyleCheckedId() != -1) {
                if (hotTopics != null && hotTopics.getKeyWords() != null) {
                    HashSet<String> alreadyReadHotKeywordsIdsList = hotKeywordsLocalStorage.getAlreadyReadHotKeywords();
                    if (!alreadyReadHotKeywordsIdsList.isEmpty()) {
                        // Stored ids become keyword names, and chips are matched by comparing
                        // those names with the chip text, ignoring case.
                        List<String> selectedChipsNames = getSelectedChipsNames(alreadyReadHotKeywordsIdsList, hotTopics.getKeyWords());
                        for (String selectedChipName : selectedChipsNames) {
                            for (int i = 0; i < chipGroup.getChildCount(); i++) {
                                Chip chip = (Chip) chipGroup.getChildAt(i);
                                if (selectedChipName.equalsIgnoreCase(chip.getText().toString())) {
                                    chip.setTextAppearance(chipsSettings.getChipTextStyleCheckedId());
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "updateAlreadyReadChipsAppearanceIfNeeded: already read chips list is empty, no actions needed ");
                    }
                } else {
                    Log.i(TAG, "updateAlreadyReadChipsAppearanceIfNeeded: cannot update chips, hot topics or keywords is missing");
                }
            } else {
                Log.i(TAG, "updateAlreadyReadChipsAppearanceIfNeeded: cannot update chips appearance, checked style is missing");
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving the chips already restyled as they
            // are.
            e.printStackTrace();
        }
    }

    /**
     * Returns this instance typed as the interface, so callers reach it only through the interface
     * methods.
     */
    IHotKeywordsViewGroup getIHotKeywordsViewGroup() {
        return this;
    }

}
