/*
 * Selects a given Reminder in the HMultiPaneDetail's current content and shows it. This happens
 * only while the pane state has a root. Otherwise it logs an error and leaves the screen
 * unchanged.
 */
package com.lormeno.twintv.application2;

import android.util.Log;

import com.lormeno.twintv.data.entities.Reminder;

final class HMultiPaneDetailSelectRunnable implements Runnable {
   final HMultiPaneDetail detail;
   final Reminder item;

   HMultiPaneDetailSelectRunnable(HMultiPaneDetail detail, Reminder item) {
      this.detail = detail;
      this.item = item;
   }

   public final void run() {
      if(HMultiPaneDetail.paneState.getRoot() != null) {
         this.detail.currentIndex = this.detail.currentContent.getFilteredChildren().indexOf(this.item);
         // indexOf gives -1 for a reminder that is no longer listed. That value, or any index past
         // the end, falls back to the first item.
         if(this.detail.currentIndex < 0 || this.detail.currentIndex > this.detail.currentContent.getFilteredChildren().size() -1) {
            this.detail.currentIndex = 0;
         }

         HMultiPaneDetail.showItem(this.detail, this.detail.currentContent, this.detail.currentIndex);
      } else {
         Log.e("TWINTV", "IViewHandler.message_showMessageDialog couldn\'t find the correct actioncatalog. Not refreshing screen");
      }

   }
}
