/*
 * Carries the password from the feature entry under key 0. optString yields "" when the entry has
 * none.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
class TBAuthenticationPlus extends TBAbsSdkFeature {

    private static final String PASSWORD = "password";
    public static final int KEY = 0;

    private String password;

    public TBAuthenticationPlus() {
        super(KEY);
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) {
        password = jsonObject.optString(PASSWORD);
    }
}
