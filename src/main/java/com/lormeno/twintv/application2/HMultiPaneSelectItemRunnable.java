/*
 * Restyles the list row of a given Reminder in HMultiPane.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Reminder;

final class HMultiPaneSelectItemRunnable implements Runnable {
   final HMultiPane pane;
   final Reminder item;


   HMultiPaneSelectItemRunnable(HMultiPane pane, Reminder item) {
      this.pane = pane;
      this.item = item;
   }
   

   public final void run() {
      if(pane.catalogView != null) {
         // getChildAt counts visible children and returns null out of range, so an unlisted
         // reminder (-1) or an off-screen row is skipped.
         int index = pane.currentCatalog.getFilteredChildren().indexOf(this.item);
         if(pane.catalogView.getChildAt(index) != null) {
            pane.styleListItem(pane.catalogView.getChildAt(index), this.item, index);
         }
      }
   }
}
