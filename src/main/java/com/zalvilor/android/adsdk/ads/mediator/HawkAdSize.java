package com.zalvilor.android.adsdk.ads.mediator;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The banner size names the mediation layer accepts.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"BANNER", "FLUID", "FULL_BANNER", "LEADERBOARD", "MEDIUM_RECTANGLE", "LARGE_BANNER", "SEARCH",
        "SMART_BANNER", "WIDE_SKYSCRAPER"})
public @interface HawkAdSize {
}
