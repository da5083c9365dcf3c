package com.ralsalia.calculator.analytics;

/**
 * The parameter an analytics event carries: one key and its value.
 */
public class EventParams {
    final String key;
    final String value;

    private EventParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static EventParams of(String key, String value) {
        return new EventParams(key, value);
    }
}
