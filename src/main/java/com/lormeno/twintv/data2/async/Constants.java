/*
 * Holds the EPG files folder name in a public static field that is not final.
 */
package com.lormeno.twintv.data2.async;

public final class Constants {

  public static String epgFilesFolder = "EPG_FILES";
}
