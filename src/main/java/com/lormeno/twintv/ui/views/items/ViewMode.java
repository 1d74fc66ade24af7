/*
 * Integer view-mode constants; EpgChannelView's onMeasure treats GRID specially.
 */
package com.lormeno.twintv.ui.views.items;

public final class ViewMode {

  public static final int GRID = 1;
  public static final int LIST = 2;

  private static final int[] MODES = {GRID, LIST};

  protected ViewMode() {
  }
}
