package com.ralsalia.calculator.common.utils;

import java.util.Locale;

public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Writes the size in the largest unit that keeps it at 1 or more: valueAndUnit[0] gets the
     * number (one decimal from KB on below 100, none otherwise), valueAndUnit[1] the unit, e.g.
     * 1536 bytes give "1.5" and "KB".
     */
    public static void formatSize(long bytes, String[] valueAndUnit) {
        double value = Math.max(0, bytes);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        valueAndUnit[0] = String.format(Locale.US, unit > 0 && value < 100 ? "%.1f" : "%.0f", value);
        valueAndUnit[1] = UNITS[unit];
    }
}
