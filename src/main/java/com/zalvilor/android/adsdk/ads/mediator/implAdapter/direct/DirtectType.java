/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

public class DirtectType {
}
