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
     * Sets from's value, converted to twelve significant digits (as many as the keypad sends), on
     * to and returns to ("" when the result is not a number, e.g. 0 litres per 100 km).
     */
    public Unit getConvertRate(String type, Unit from, Unit to) {
        double value = Double.parseDouble(from.getUnitValue());
        double converted = to.fromBase(from.toBase(value));
        if (Double.isNaN(converted) || Double.isInfinite(converted)) {
            to.setUnitValue("");
        } else if (converted == 0) {
            to.setUnitValue("0");
        } else {
            BigDecimal rounded = new BigDecimal(converted).round(new MathContext(12)).stripTrailingZeros();
            double abs = Math.abs(converted);
            to.setUnitValue(abs >= 1e15 || abs < 1e-9 ? rounded.toString() : rounded.toPlainString());
        }
        return to;
    }
}
