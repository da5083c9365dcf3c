package com.ralsalia.calculator.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeConverterUtil {

    /**
     * Reads a UTC time in utcPattern (a trailing "+hh:mm" zone, as getTimeZoneByNumExpress
     * appends, is allowed) and writes it in localPattern in this device's time zone. Returns ""
     * when it does not parse.
     */
    public static String utc2Local(String utcTime, String utcPattern, String localPattern) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat(utcPattern, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(utcTime);
            if (date == null) {
                return "";
            }
            SimpleDateFormat localFormat = new SimpleDateFormat(localPattern, Locale.US);
            localFormat.setTimeZone(TimeZone.getDefault());
            return localFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This device's offset from UTC, e.g. "+08:00".
     */
    public static String getTimeZoneByNumExpress() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }
}
