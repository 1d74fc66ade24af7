/*
 * Plain int constants, not an enum, compared by value: 0 is the default and 1 to 3 are the named
 * modes.
 */
package com.lormeno.twintv.data.context;

/** Filter modes of CategoryFilter and the filter states kept by HandlerRegistry. */
public final class FilterMode {
  public static final int DEFAULT = 0;
  /** The state that filters channel lists. */
  public static final int CHANNELS = 1;
  /** The state that filters other content. */
  public static final int CONTENT = 2;
  /** The filter keeps its own flags instead of the shared ones. */
  public static final int LOCAL = 3;
}
