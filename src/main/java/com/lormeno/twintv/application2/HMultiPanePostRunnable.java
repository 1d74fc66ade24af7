/*
 * Second step of HMultiPaneRefreshRunnable, posted to the catalog view. On tablets it reselects
 * the stored index, then applies master mode.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.ui.util.DisplayUtils;

final class HMultiPanePostRunnable implements Runnable {
   final HMultiPaneRefreshRunnable owner;

   HMultiPanePostRunnable(HMultiPaneRefreshRunnable owner) {
      this.owner = owner;
   }

   public final void run() {
      if(DisplayUtils.isTablet()) {
         // The index is clamped to the last adapter position: selectedIndex 5 with 3 entries
         // selects 2.
         owner.pane.selectItem(Math.min(owner.pane.selectedIndex, owner.pane.catalogView.getAdapter().getCount() - 1));
      }

      owner.pane.applyMasterMode();
   }
}
