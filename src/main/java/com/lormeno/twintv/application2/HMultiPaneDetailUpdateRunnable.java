/*
 * Recomputes the detail mode of an HMultiPaneDetail from its content and redisplays the current
 * item unless detail mode is on.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;

final class HMultiPaneDetailUpdateRunnable implements Runnable {
   final HMultiPaneDetail detail;

   HMultiPaneDetailUpdateRunnable(HMultiPaneDetail detail) {
      this.detail = detail;
   }

   public final void run() {
      // Detail mode is reset first. It ends up on only when the first child is a Reminder with
      // emergency priority, and an empty list leaves it off.
      HMultiPaneDetail.applyDetailMode(this.detail, false);
      if(this.detail.currentContent.getFilteredChildren().size() > 0
         && this.detail.currentContent.getFilteredChildren().get(0) instanceof Reminder) {
         HMultiPaneDetail.applyDetailMode(this.detail, ((Reminder)this.detail.currentContent.getFilteredChildren().get(0)).getPriority() == Priority.emergency);
      }

      if(!HMultiPaneDetail.inDetailMode) {
         HMultiPaneDetail.showItem(this.detail, this.detail.currentContent, this.detail.currentIndex);
      }

   }
}
