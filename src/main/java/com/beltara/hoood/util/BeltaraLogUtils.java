package com.beltara.hoood.util;

public class BeltaraLogUtils {

  private static final String TAG = "BELTARA_PUSH";

  public static void d(String message) {
    d(TAG, message);
  }

  public static void i(String message) {
    i(TAG, message);
  }

  public static void w(String message) {
    w(TAG, message);
  }

  public static void e(String message) {
    e(TAG, message);
  }

  public static void v(String message) {
    v(TAG, message);
  }

  /**
   * All tagged variants have empty bodies, so every call here, including the untagged overloads,
   * produces no output.
   */
  public static void d(String tag, String message) {
  }

  public static void i(String tag, String message) {
  }

  public static void e(String tag, String message) {
  }

  public static void e(String tag, String message, Exception e) {
  }

  public static void v(String tag, String message) {
  }

  public static void w(String tag, String message) {
  }
}
