/*
 * Static helpers for the kill switch. They pull a notification id out of an exception message,
 * check the current device against the blocked list, decide whether a recorded crash block is
 * still active, and recognise notification-posting failures by their message text.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyratra.android.plus.common.TBDeviceInfoUtil;

public class KillSwitchUtil {
    private static final String ID_STRING = "id=";
    private static final String NOTIFICATION_ERROR_MESSAGE_STRING = "Bad notification posted from package";

    /**
     * Splits the message on whitespace and keeps the text after the last word that starts with
     * "id=". For example, "... id=42 tag=x" yields 42. Returns -1 when there is no such word or
     * when the word is just "id=". A non-numeric value such as "id=abc" makes parseInt throw.
     */
    static int getNotificationId(Throwable ex) {
        String message = ex.getMessage();
        String id = "";
        if (!TextUtils.isEmpty(message)) {
            String[] words = message.split("\\s+");
            for (String word : words) {
                if (word.startsWith(ID_STRING)) {
                    id = word.substring(3);
                }
            }
        }
        if (!id.isEmpty()) {
            return Integer.parseInt(id);
        }
        return -1;
    }

    public static boolean isDeviceSupported(KillSwitchConfig killSwitchConfig) {
        String deviceName = TBDeviceInfoUtil.getDeviceName();
        return !killSwitchConfig.getBlockedDevices().contains(deviceName);
    }

    public static boolean isNotificationBlockedByFrequentCrashes(@NonNull Context context, @NonNull FrequentCrashBlockConfig config) {
        if (!config.isFrequentCrashBlockEnabled()) {
            return false;
        }

        KillSwitchStorage killSwitchStorage = new KillSwitchStorage(context);
        long lastNotificationBlockTriggeredTimestamp = killSwitchStorage.getLastNotificationBlockTriggeredTimestamp();
        // The block is active while its recorded start plus the duration is still in the future.
        // For example, a block recorded at T with a 3 day duration lasts until T plus 3 days, and
        // a stored 0 means nothing is blocked.
        return lastNotificationBlockTriggeredTimestamp + config.getKillSwitchDurationMs() > System.currentTimeMillis();
    }

    static boolean isNotificationException(Throwable e) {
        String exceptionMessage = e.getMessage();
        // Only the top throwable's message is examined, and a null message counts as not a
        // notification failure.
        return exceptionMessage != null && exceptionMessage.contains(NOTIFICATION_ERROR_MESSAGE_STRING);
    }
}
