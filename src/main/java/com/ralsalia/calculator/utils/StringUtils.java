package com.ralsalia.calculator.utils;

import java.text.DecimalFormatSymbols;

/**
 * Number text helpers. Results are kept with a "." decimal point; shown numbers group their
 * whole part in threes with spaces ("1 234.5") and use the locale's decimal mark.
 */
public class StringUtils {

    /**
     * True when the locale's decimal mark is ".".
     */
    public static boolean isStandPoint() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator() == '.';
    }

    public static String getCurrentPoint() {
        return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }

    /**
     * Unchanged when standPoint is true; otherwise "." and "," swap places, "1 234.5" giving
     * "1 234,5".
     */
    public static String convertPoint(String s, boolean standPoint) {
        if (standPoint || s == null) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            sb.append(c == '.' ? ',' : c == ',' ? '.' : c);
        }
        return sb.toString();
    }

    /**
     * Groups the whole part of the number in threes with spaces: "-1234567.25" gives
     * "-1 234 567.25". Text already grouped is grouped anew.
     */
    public static String getCommaString(String s) {
        if (s == null) {
            return "";
        }
        String text = s.replace(" ", "");
        int start = text.startsWith("-") || text.startsWith("\u2212") ? 1 : 0;
        int end = start;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        StringBuilder digits = new StringBuilder(text.substring(start, end));
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            digits.insert(i, ' ');
        }
        return text.substring(0, start) + digits + text.substring(end);
    }

    /**
     * Drops trailing zeros after a decimal mark, then the mark itself: "12.50" gives "12.5",
     * "3,00" gives "3", "100" stays.
     */
    public static String subZeroAndDot(String s) {
        if (s == null || (s.indexOf('.') < 0 && s.indexOf(',') < 0) || s.contains("E")) {
            return s;
        }
        return s.replaceAll("0+$", "").replaceAll("[.,]$", "");
    }

    /**
     * Writes unit powers as superscripts: "m2" gives "m²", "cm3" gives "cm³".
     */
    public static String getMathSymbolString(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("(?<=[A-Za-z])2", "\u00b2").replaceAll("(?<=[A-Za-z])3", "\u00b3");
    }
}
