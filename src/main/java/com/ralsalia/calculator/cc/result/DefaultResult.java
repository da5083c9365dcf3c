/*
 * Yields null whatever the input, so callers of this result get no data.
 */
package com.ralsalia.calculator.cc.result;

import org.json.JSONObject;

/**
 * 结果默认方案
 */
public class DefaultResult implements CCResult  {

    @Override
    public JSONObject getResult(JSONObject json) {
        return null;
    }

}
