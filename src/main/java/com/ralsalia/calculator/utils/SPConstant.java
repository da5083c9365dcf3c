/*
 * Keys for values stored through SPUtils: IS_FIRST_RUN gates the asset database copy, and
 * IS_SHOW_NOTIFICATION gates restartNotification.
 */
package com.ralsalia.calculator.utils;

public class SPConstant {
    public static final String IS_FIRST_RUN = "is_first_run";
    public static final String IS_SHOW_NOTIFICATION = "is_show_notification";
    /**
     * The constant name and the stored key differ; the key string is what gets saved.
     */
    public static final String IS_CLICK_NOTIFICATION = "is_first_notification";
    public static final String WHEN_UPDATE = "when_update";
}
