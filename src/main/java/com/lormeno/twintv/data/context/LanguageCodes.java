/*
 * Int constants for language code kinds, numbered 1 to 4.
 */
package com.lormeno.twintv.data.context;

/** Language code types, the columns of the NetworkUtils language table. */
public final class LanguageCodes {
  public static final int ISO639_2T = 1;
  public static final int ISO639_2B = 2;
  public static final int ISO639_3 = 3;
  public static final int ISO639_1 = 4;

  /** The code types in the column order of the language table. */
  public static int[] types() {
    // The values run 1 to 4 in column order, so types()[i] is i + 1. A new array is built on each
    // call, so a caller may change its copy.
    return new int[] {ISO639_2T, ISO639_2B, ISO639_3, ISO639_1};
  }
}
