package com.ralsalia.calculator.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversion category (length, area, ...): its name, display name, the array resource of its
 * units and the units read from it.
 */
public class Convert {
    private final String name;
    private final String displayName;
    private final int arrayRes;
    private final List<Unit> units = new ArrayList<>();
    private String cacheResult;

    public Convert(String name, String displayName, int arrayRes) {
        this.name = name;
        this.displayName = displayName;
        this.arrayRes = arrayRes;
    }

    public List<Unit> getUnit() {
        return units;
    }

    public String getCurrentType() {
        return name;
    }

    public void setCacheResult(String cacheResult) {
        this.cacheResult = cacheResult;
    }
}
