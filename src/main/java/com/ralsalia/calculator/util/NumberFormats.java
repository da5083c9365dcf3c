package com.ralsalia.calculator.util;

import com.ralsalia.calculator.utils.StringUtils;

/**
 * Formatting of the formula as shown: the whole part of each number is grouped in threes with
 * spaces ("1 234+56 789.125").
 */
public class NumberFormats {

    public static boolean isDecimalPointDot() {
        return StringUtils.isStandPoint();
    }

    public static String getDecimalSeparator() {
        return StringUtils.getCurrentPoint();
    }

    /**
     * Groups every whole-number run in expr; runs after a decimal mark or an exponent "E" stay
     * as they are. A null expr gives "".
     */
    public static String format(String expr) {
        if (expr == null) {
            return "";
        }
        String s = expr.replace(" ", "");
        StringBuilder out = new StringBuilder(s.length() + 8);
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (!Character.isDigit(c)) {
                out.append(c);
                i++;
                continue;
            }
            int end = i;
            while (end < s.length() && Character.isDigit(s.charAt(end))) {
                end++;
            }
            char before = i > 0 ? s.charAt(i - 1) : ' ';
            String run = s.substring(i, end);
            if (before == '.' || before == ',' || before == 'E') {
                out.append(run);
            } else {
                StringBuilder grouped = new StringBuilder(run);
                for (int k = grouped.length() - 3; k > 0; k -= 3) {
                    grouped.insert(k, ' ');
                }
                out.append(grouped);
            }
            i = end;
        }
        return out.toString();
    }
}
