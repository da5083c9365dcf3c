/*
 * Reads an effective rate from a JSON object; each implementation chooses the key.
 */
package com.ralsalia.calculator.cc.frq;

import org.json.JSONObject;

public interface CCFrq {
    public int getEffectiveFrq(JSONObject json);
}
