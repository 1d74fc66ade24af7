/*
 * Plain int constants numbered from 1; callers pass the value itself, not a typed flag.
 */
package com.lormeno.twintv.data.context;

/** Reachability checks of AndroidUtility.isFeatureAllowed. */
public final class AccountFlag {
  public static final int BROWSING = 1;
  public static final int PLAYBACK = 2;
  public static final int LOGIN = 3;
}
