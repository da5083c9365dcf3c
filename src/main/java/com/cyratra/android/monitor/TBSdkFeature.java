package com.cyratra.android.monitor;

import org.json.JSONObject;

/**
 * Base of the features the SDK monitor sends, keyed by their type. The type is kept and
 * serialized by {@link TBAbsSdkFeature}; subclasses read their values in
 * {@link #initFromJSON(JSONObject)}.
 */
public abstract class TBSdkFeature {

    TBSdkFeature(int type) {
    }

    public void initFromJSON(JSONObject jsonObject) {
    }
}
