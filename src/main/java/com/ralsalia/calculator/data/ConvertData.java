package com.ralsalia.calculator.data;

import android.content.Context;

import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.entity.Unit;

import java.math.BigDecimal;

/**
 * Reads a category's units from its string array. Each item is "full name|abbreviation|factor"
 * with an optional "|offset"; a factor written "/100" marks a reciprocal unit (see Unit).
 */
public class ConvertData {

    public static Convert getUnitList(Context context, String type, int arrayRes, Convert convert) {
        convert.getUnit().clear();
        for (String item : context.getResources().getStringArray(arrayRes)) {
            String[] parts = item.split("\\|");
            boolean reciprocal = parts[2].startsWith("/");
            double factor = Double.parseDouble(reciprocal ? parts[2].substring(1) : parts[2]);
            double offset = parts.length > 3 ? Double.parseDouble(parts[3]) : 0;
            convert.getUnit().add(new Unit(parts[0], parts[1], factor, offset, reciprocal));
        }
        return convert;
    }

    /**
     * A number in plain notation without trailing zeros ("-9.99999999999E11" gives
     * "-999999999999", "2.50" gives "2.5"); other text is returned unchanged.
     */
    public static String checkValue(String value) {
        try {
            BigDecimal v = new BigDecimal(value.trim());
            return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return value;
        }
    }
}
