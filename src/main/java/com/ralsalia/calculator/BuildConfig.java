package com.ralsalia.calculator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsalia.calculator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "calculator";
  public static final int VERSION_CODE = 800000008;
  public static final String VERSION_NAME = "8.0.7";
  public static final boolean CALCULATOR_DEBUG = false;
}
