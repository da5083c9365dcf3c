/*
 * Returns the Rate2 value, or 100 when the JSON is null or Rate2 is missing or not convertible to
 * an int.
 */
package com.ralsalia.calculator.cc.frq;

import org.json.JSONObject;

/**
 * 频率2
 * Rate2
 */
public class Frq2 implements CCFrq {

    @Override
    public int getEffectiveFrq(JSONObject json) {
        int result = 100;
        if (null != json) {
            result = json.optInt("Rate2", 100);
        }
        return result;
    }

}
