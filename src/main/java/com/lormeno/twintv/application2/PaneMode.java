/*
 * Integer constants for the HMultiPane screen modes, compared against screenMode.
 */
package com.lormeno.twintv.application2;

final class PaneMode {
   public static final int modeMain = 1;
   public static final int modeSub = 2;
   private static final int[] modeValues = new int[]{modeMain, modeSub};

   protected PaneMode() {
   }
}
