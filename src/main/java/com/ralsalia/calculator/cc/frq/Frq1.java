/*
 * Returns the Rate1 value, or 100 when the JSON is null or Rate1 is missing or not convertible to
 * an int.
 */
package com.ralsalia.calculator.cc.frq;

import org.json.JSONObject;

/**
 * 频率1
 * Rate1
 */
public class Frq1 implements CCFrq {

    @Override
    public int getEffectiveFrq(JSONObject json) {
        int result = 100;
        if (null != json) {
            result = json.optInt("Rate1", 100);
        }
        return result;
    }

}
