package com.cyratra.android.plus.common;

/**
 * Base class for all configs.
 */
public class BaseConfig {
}
