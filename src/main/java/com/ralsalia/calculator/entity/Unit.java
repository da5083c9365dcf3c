package com.ralsalia.calculator.entity;

/**
 * One unit of a conversion category, e.g. kilometre "km". A value v of it is v * factor +
 * offset in the category's base unit, or factor / v for a reciprocal unit (litres per 100 km).
 */
public class Unit {
    private final String fullName;
    private final String abbreviation;
    private final double factor;
    private final double offset;
    private final boolean reciprocal;
    private String unitValue = "";

    public Unit(String fullName, String abbreviation, double factor, double offset, boolean reciprocal) {
        this.fullName = fullName;
        this.abbreviation = abbreviation;
        this.factor = factor;
        this.offset = offset;
        this.reciprocal = reciprocal;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public double toBase(double v) {
        return reciprocal ? factor / v : v * factor + offset;
    }

    public double fromBase(double base) {
        return reciprocal ? factor / base : (base - offset) / factor;
    }
}
