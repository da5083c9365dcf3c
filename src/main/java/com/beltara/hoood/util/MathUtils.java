package com.beltara.hoood.util;

/**
 * A class containing math utility functions for map coordinates.
 */
public class MathUtils {

  MathUtils() {}

  /**
   * Converts a latitude to a spherical mercator coordinate {@code y} value.
   */
  public static double mercator(double lat) {
    // Takes latitude in radians; at plus or minus half pi the tangent grows without bound, so the
    // result tends to infinity.
    return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
  }

  /**
   * Wraps the given value into the inclusive-exclusive interval between min and max. @param n The
   * value to wrap. @param min The minimum. @param max The maximum. @return The wrapped value.
   */
  public static double wrap(double n, double min, double max) {
    // Values already in [min, max) are returned untouched; otherwise, e.g. n = 190, min = -180,
    // max = 180 gives -170.
    return (n >= min && n < max) ? n : (mod(n - min, max - min) + min);
  }

  /**
   * Returns the non-negative remainder of x / m. @param x The operand. @param m The modulus. @return the
   * non-negative remainder of x / m
   */
  private static double mod(double x, double m) {
    // Java's % keeps the sign of x, so adding m and taking % again maps negatives into [0, m),
    // e.g. x = -1, m = 360 gives 359.
    return ((x % m) + m) % m;
  }
}
