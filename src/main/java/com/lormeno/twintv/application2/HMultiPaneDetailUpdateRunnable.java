package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;

final class HMultiPaneDetailUpdateRunnable implements Runnable {
   final HMultiPaneDetail detail;

   HMultiPaneDetailUpdateRunnable(HMultiPaneDetail detail) {
      this.detail = detail;
   }

   public final void run() {
      // Detail mode is off unless the first child is an emergency reminder.
      this.detail.setDetailMode(false);
      if(this.detail.currentContent.getFilteredChildren().size() > 0
         && this.detail.currentContent.getFilteredChildren().get(0) instanceof Reminder) {
         this.detail.setDetailMode(((Reminder)this.detail.currentContent.getFilteredChildren().get(0)).getPriority() == Priority.emergency);
      }

      // The item is shown only when the static detail-mode flag is off.
      if(!HMultiPaneDetail.inDetailMode) {
         this.detail.showItemAt(this.detail.currentContent, this.detail.currentIndex);
      }

   }
}
