/*
 * Returns the Rate value, or 100 when the JSON is null or Rate is missing or not convertible to an
 * int.
 */
package com.ralsalia.calculator.cc.frq;

import org.json.JSONObject;

/**
 * 频率默认方案
 */
public class DefaultFrq implements CCFrq {

    @Override
    public int getEffectiveFrq(JSONObject json) {
        int result = 100;
        if (null != json) {
            result = json.optInt("Rate", 100);
        }
        return result;
    }

}
