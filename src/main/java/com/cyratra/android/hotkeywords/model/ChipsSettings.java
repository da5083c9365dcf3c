/*
 * Holds the look of hot keyword chips, set up through the nested ChipSettingsBuilder and read by
 * TBHotKeywordsViewGroup when it inflates the chip group and chips. The builder starts from
 * defaults and callers override them with chained setters; build passes the builder to the
 * constructor, which copies each value into a final field. The colour arrays and chipStates are
 * parallel: index i of a colour array is the colour for state set chipStates[i] once turned into a
 * ColorStateList. Getters return the stored arrays themselves, not copies.
 */
package com.cyratra.android.hotkeywords.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

public class ChipsSettings {

    /**
     * State sets matched in order against a chip's state; each colour array is read by the same
     * indices.
     */
    private final int[][] chipStates;
    private final int[] chipsBackgroundStateColors;
    private final int[] chipsStrokeStateColors;
    private final Drawable checkedChipDrawable;
    private final int chipSpacingHorizontal;
    private final int chipSpacingVertical;
    private final int[] chipsTextStateColors;
    private final float cornerRadius;
    /**
     * A value of -1 means no text style, and the view group then skips applying one.
     */
    private final int chipTextStyleCheckedId;
    private final int chipTextStyleUncheckedId;
    private final float chipStrokeWidth;
    /**
     * When true the view group puts chipHashTag before each keyword name.
     */
    private final boolean shouldShowChipHashTag;
    private final String chipHashTag;

    /**
     * Copies each builder value; setters called on the builder afterwards replace builder fields
     * and leave this instance unchanged.
     */
    public ChipsSettings(ChipSettingsBuilder builder) {
        this.chipStates = builder.chipStates;
        this.chipsBackgroundStateColors = builder.chipsBackgroundStateColors;
        this.chipsStrokeStateColors = builder.chipsStrokeStateColors;
        this.checkedChipDrawable = builder.checkedChipDrawable;
        this.chipSpacingHorizontal = builder.chipSpacingHorizontal;
        this.chipSpacingVertical = builder.chipSpacingVertical;
        this.chipsTextStateColors = builder.chipsTextStateColors;
        this.cornerRadius = builder.cornerRadius;
        this.chipTextStyleCheckedId = builder.chipTextStyleCheckedId;
        this.chipTextStyleUncheckedId = builder.chipTextStyleUncheckedId;
        this.chipStrokeWidth = builder.chipStrokeWidth;
        this.shouldShowChipHashTag = builder.shouldShowChipHashTag;
        this.chipHashTag = builder.chipHashTag;
    }

    public Drawable getCheckedChipDrawable() {
        return checkedChipDrawable;
    }

    public String getChipHashTag() {
        return chipHashTag;
    }

    public int getChipSpacingHorizontal() {
        return chipSpacingHorizontal;
    }

    public int getChipSpacingVertical() {
        return chipSpacingVertical;
    }

    public int[][] getChipStates() {
        return chipStates;
    }

    public float getChipStrokeWidth() {
        return chipStrokeWidth;
    }

    public int getChipTextStyleCheckedId() {
        return chipTextStyleCheckedId;
    }

    public int getChipTextStyleUncheckedId() {
        return chipTextStyleUncheckedId;
    }

    public int[] getChipsBackgroundStateColors() {
        return chipsBackgroundStateColors;
    }

    public int[] getChipsStrokeStateColors() {
        return chipsStrokeStateColors;
    }

    public int[] getChipsTextStateColors() {
        return chipsTextStateColors;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public boolean shouldShowPrefix() {
        return shouldShowChipHashTag;
    }

    public static class ChipSettingsBuilder {

        private static final String default_black = "#000000";
        private static final String dark_gray = "#acacac";
        private static final String whisper = "#e5e5e5";
        private static final String HASH_TAG_SYMBOL = "#";

        /**
         * Checked first, then unchecked; a ColorStateList uses the first state set that matches,
         * and every chip is either checked or not, so one of the two always applies.
         */
        private int[][] chipStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };
        /**
         * Index 0 is the checked colour and index 1 the unchecked one, matching chipStates.
         */
        private int[] chipsBackgroundStateColors = new int[]{
                Color.parseColor(dark_gray),
                Color.parseColor(whisper)
        };
        private int[] chipsStrokeStateColors = new int[]{
                Color.parseColor(dark_gray),
                Color.parseColor(whisper)
        };
        private Drawable checkedChipDrawable = null;
        /**
         * Spacing, corner radius and stroke width go straight to the ChipGroup and Chip setters,
         * which take pixels.
         */
        private int chipSpacingHorizontal = 8;
        private int chipSpacingVertical = 8;
        /**
         * Both states use black, so by default the text colour does not change when a chip is
         * checked.
         */
        private int[] chipsTextStateColors = new int[]{
                Color.parseColor(default_black),
                Color.parseColor(default_black)
        };
        private float cornerRadius = 10f;
        /**
         * A value of -1 keeps the text appearance of the inflated chip layout.
         */
        private int chipTextStyleCheckedId = -1;
        private int chipTextStyleUncheckedId = -1;
        private float chipStrokeWidth = 1;

        private String chipHashTag = HASH_TAG_SYMBOL;
        private boolean shouldShowChipHashTag = false;

        public ChipsSettings build() {
            return new ChipsSettings(this);
        }

        public ChipSettingsBuilder setCheckedChipDrawable(Drawable checkedChipDrawable) {
            this.checkedChipDrawable = checkedChipDrawable;
            return this;
        }

        /**
         * A null or empty tag is ignored and the previous tag, "#" by default, stays.
         */
        public ChipSettingsBuilder setChipHashTag(String chipHashTag) {
            if (!TextUtils.isEmpty(chipHashTag)) {
                this.chipHashTag = chipHashTag;
            }
            return this;
        }

        public ChipSettingsBuilder setChipSpacingHorizontal(int chipSpacingHorizontal) {
            // Negative values are ignored: setChipSpacingHorizontal(-4) leaves the spacing at 8,
            // while 0 is accepted.
            if (chipSpacingHorizontal >= 0) {
                this.chipSpacingHorizontal = chipSpacingHorizontal;
            }
            return this;
        }

        public ChipSettingsBuilder setChipSpacingVertical(int chipSpacingVertical) {
            if (chipSpacingVertical >= 0) {
                this.chipSpacingVertical = chipSpacingVertical;
            }
            return this;
        }

        /**
         * The array is stored as given; each colour array is indexed alongside it when the
         * ColorStateLists are built.
         */
        public ChipSettingsBuilder setChipStates(int[][] chipStates) {
            this.chipStates = chipStates;
            return this;
        }

        public ChipSettingsBuilder setChipStrokeWidth(float chipStrokeWidth) {
            this.chipStrokeWidth = chipStrokeWidth;
            return this;
        }

        public ChipSettingsBuilder setChipTextStyleCheckedId(int chipTextStyleCheckedId) {
            this.chipTextStyleCheckedId = chipTextStyleCheckedId;
            return this;
        }

        public ChipSettingsBuilder setChipTextStyleUncheckedId(int chipTextStyleUncheckedId) {
            this.chipTextStyleUncheckedId = chipTextStyleUncheckedId;
            return this;
        }

        /**
         * Null or empty lists leave the current colours. Each string goes through
         * Color.parseColor, and the new array is assigned only after every entry parses, so one
         * bad entry discards the whole list and the previous colours stay.
         */
        public ChipSettingsBuilder setChipsBackgroundStateColors(ArrayList<String> chipsBackgroundStateColorsArray) {
            if (chipsBackgroundStateColorsArray != null && !chipsBackgroundStateColorsArray.isEmpty()) {
                try {
                    int[] chipsBackgroundStateColors = new int[chipsBackgroundStateColorsArray.size()];
                    for (int i = 0; i < chipsBackgroundStateColorsArray.size(); i++) {
                        chipsBackgroundStateColors[i] = Color.parseColor(chipsBackgroundStateColorsArray.get(i));
                    }
                    this.chipsBackgroundStateColors = chipsBackgroundStateColors;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public ChipSettingsBuilder setChipsCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Same rules as the background colours: every entry must parse, or the stroke colours stay
         * as they were.
         */
        public ChipSettingsBuilder setChipsStrokeStateColors(ArrayList<String> chipsStrokeStateColorsArray) {
            if (chipsStrokeStateColorsArray != null && !chipsStrokeStateColorsArray.isEmpty()) {
                try {
                    int[] chipsStrokeStateColors = new int[chipsStrokeStateColorsArray.size()];
                    for (int i = 0; i < chipsStrokeStateColorsArray.size(); i++) {
                        chipsStrokeStateColors[i] = Color.parseColor(chipsStrokeStateColorsArray.get(i));
                    }
                    this.chipsStrokeStateColors = chipsStrokeStateColors;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Same rules as the background colours: every entry must parse, or the text colours stay
         * as they were.
         */
        public ChipSettingsBuilder setChipsTextStateColors(ArrayList<String> chipsTextStateColorsArray) {
            if (chipsTextStateColorsArray != null && !chipsTextStateColorsArray.isEmpty()) {
                try {
                    int[] chipsTextStateColors = new int[chipsTextStateColorsArray.size()];
                    for (int i = 0; i < chipsTextStateColorsArray.size(); i++) {
                        chipsTextStateColors[i] = Color.parseColor(chipsTextStateColorsArray.get(i));
                    }
                    this.chipsTextStateColors = chipsTextStateColors;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Only decides whether the tag is prepended; the tag itself comes from setChipHashTag.
         */
        public ChipSettingsBuilder shouldShowHashTag(boolean shouldShowChipHashTag) {
            this.shouldShowChipHashTag = shouldShowChipHashTag;
            return this;
        }
    }
}
