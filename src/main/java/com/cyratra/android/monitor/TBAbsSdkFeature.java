/*
 * Base for the parser's feature classes. It passes the numeric type to the superclass and also
 * keeps it in a field that Gson writes as "type".
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Keep
abstract class TBAbsSdkFeature extends TBSdkFeature {

    @SerializedName("type")
    protected final int type;

    TBAbsSdkFeature(int type) {
        super(type);
        this.type = type;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) {
        super.initFromJSON(jsonObject);
    }
}
