/*
 * Reloads the HMultiPane catalog and notifies its adapter. It then sets the pane's placeholder and
 * master-mode state and posts HMultiPanePostRunnable to finish the selection. Nothing happens
 * while the catalog view has no adapter.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class HMultiPaneRefreshRunnable implements Runnable {
   final HMultiPane pane;

   HMultiPaneRefreshRunnable(HMultiPane pane) {
      this.pane = pane;
   }

   public final void run() {
      if(pane.catalogView.getAdapter() != null) {
         pane.currentCatalog.loadChildren();
         ((EntityAdapter)pane.catalogView.getAdapter()).notifyDataSetChanged();
         // A single PlaceholderEntity child sets placeholder state with master mode off. The first
         // row is restyled only if its view already exists.
         if(pane.currentCatalog.getFilteredChildren().size() == 1 && (Item)pane.currentCatalog.getFilteredChildren().get(0) instanceof PlaceholderEntity) {
            pane.showingPlaceholder = true;
            pane.setMasterMode(false);
            if(pane.catalogView.getChildAt(0) != null) {
               pane.styleListItem(pane.catalogView.getChildAt(0), (Item)pane.currentCatalog.getFilteredChildren().get(0), 0);
            }
         } else {
            pane.showingPlaceholder = false;
            // Master mode is cleared first and is turned on only when the first child is an
            // emergency Reminder.
            pane.setMasterMode(false);
            if(pane.currentCatalog.getFilteredChildren().size() > 0 && (Item)pane.currentCatalog.getFilteredChildren().get(0) instanceof Reminder) {
               pane.setMasterMode(((Reminder)pane.currentCatalog.getFilteredChildren().get(0))
                  .getPriority() == Priority.emergency);
            }
         }

         // Posting defers the reselection until the view has handled the data change.
         pane.catalogView.post(new HMultiPanePostRunnable(this));
      }

   }
}
