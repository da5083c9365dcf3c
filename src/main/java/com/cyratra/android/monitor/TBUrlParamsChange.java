package com.cyratra.android.monitor;

/**
 * Query parameters forced onto the config request, as an "a=b&c=d" string
 * (see {@link ConfigHelper#forceMobileConfigUrlParams}).
 */
public class TBUrlParamsChange {

    private final String params;

    public TBUrlParamsChange(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
