package com.ralsalia.calculator.ad;

/**
 * The source the app's ad requests load from; the app has none, so requests are served from
 * the kept ads only.
 */
public class AdSourceProvider {

    public static Object getInstance() {
        return null;
    }
}
