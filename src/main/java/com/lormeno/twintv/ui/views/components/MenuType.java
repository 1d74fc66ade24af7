package com.lormeno.twintv.ui.views.components;

/**
 * Kind of menu being shown.
 *
 */
public enum MenuType {
  /**
   * The normal menu
   */
  normal,

  /**
   * A catch-up menu
   */
  catchup,

  /**
   * A playback menu
   */
  playback
}
