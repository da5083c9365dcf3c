/*
 * Holds five remote-configuration values as public fields with matching getters and setters: four
 * BooleanElement flags and one IntElement report probability.
 */
package com.bravimex.library.cmc;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.IntElement;

public class ConfigsBean {
    /**
     * Nothing here sets defaults or checks values, so each field stays null until a setter or
     * direct assignment fills it. The fields are public, so callers may bypass the accessors
     * entirely.
     */
    public BooleanElement chrom_home_enable;

    public BooleanElement push_enable;

    public IntElement report_probability;

    public BooleanElement shortcut_enable;

    public BooleanElement taboola_enable;

    public BooleanElement getChrom_home_enable() {
        return chrom_home_enable;
    }

    public BooleanElement getPush_enable() {
        return push_enable;
    }

    public IntElement getReport_probability() {
        return report_probability;
    }

    public BooleanElement getShortcut_enable() {
        return shortcut_enable;
    }

    public BooleanElement getTaboola_enable() {
        return taboola_enable;
    }

    public void setChrom_home_enable(final BooleanElement chrom_home_enable) {
        this.chrom_home_enable = chrom_home_enable;
    }

    public void setPush_enable(final BooleanElement push_enable) {
        this.push_enable = push_enable;
    }

    public void setReport_probability(final IntElement report_probability) {
        this.report_probability = report_probability;
    }

    public void setShortcut_enable(final BooleanElement shortcut_enable) {
        this.shortcut_enable = shortcut_enable;
    }

    public void setTaboola_enable(final BooleanElement taboola_enable) {
        this.taboola_enable = taboola_enable;
    }
}
