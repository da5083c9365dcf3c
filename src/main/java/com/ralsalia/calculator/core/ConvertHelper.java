package com.ralsalia.calculator.core;

import com.ralsalia.calculator.entity.Unit;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Converts a value between two units of one category through the category's base unit.
 */
public class ConvertHelper {
    private static final ConvertHelper INSTANCE = new ConvertHelper();

    public static ConvertHelper getsConvertUtil() {
        return INSTANCE;
    }

    /**
     * A copy of to holding from's value converted, to ten significant digits ("" when the result
     * is not a number, e.g. 0 litres per 100 km).
     */
    public Unit getConvertRate(String type, Unit from, Unit to) {
        double value = Double.parseDouble(from.getUnitValue());
        double converted = to.fromBase(from.toBase(value));
        Unit result = to.copy();
        if (Double.isNaN(converted) || Double.isInfinite(converted)) {
            result.setUnitValue("");
        } else if (converted == 0) {
            result.setUnitValue("0");
        } else {
            BigDecimal rounded = new BigDecimal(converted).round(new MathContext(10)).stripTrailingZeros();
            double abs = Math.abs(converted);
            result.setUnitValue(abs >= 1e15 || abs < 1e-9 ? rounded.toString() : rounded.toPlainString());
        }
        return result;
    }
}
