package com.ralsalia.calculator.util;

public class StringChecks {

    /**
     * True for a lone number as shown, e.g. "12", "−1 234,5" or "1.5E12".
     */
    public static boolean isNumber(String s) {
        if (s == null) {
            return false;
        }
        String t = s.replace(" ", "").replace(',', '.').replace('\u2212', '-');
        return t.matches("-?(\\d+\\.?\\d*|\\.\\d+)(E[+-]?\\d+)?");
    }
}
