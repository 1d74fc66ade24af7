/*
 * Reloads DetailScreen data off the UI thread, then keeps the detail position on the same item.
 * doInBackground loads the parent node's children and the row catalog at detailRow. onPostExecute
 * checks whether the item at detailRow and detailColumn still has detailId. If it does, only the
 * list adapter is notified. Otherwise the row is searched for detailId, detailColumn is adjusted
 * and the content is rebuilt.
 */
package com.lormeno.twintv.application2;

import java.util.List;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class DetailScreenLoadTask extends BackgroundTask {

   final DetailScreen screen;

   DetailScreenLoadTask(DetailScreen screen) {
      this.screen = screen;
   }

   protected final Object doInBackground(Object[] params) {
      DetailScreen.browsePath.getParentNode().loadChildren();
      // The row is loaded only if it still exists, so a shorter list does not throw.
      if (DetailScreen.browsePath.getParentNode().getFilteredChildren() != null && this.screen.detailRow < DetailScreen.browsePath.getParentNode().getFilteredChildren().size()) {
         ((Catalog)DetailScreen.browsePath.getParentNode().getFilteredChildren().get(this.screen.detailRow)).loadChildren();
      }

      return null;
   }

   protected final void onPostExecute(Object result) {
      if (this.screen.detailRow < DetailScreen.browsePath.getParentNode().getFilteredChildren().size()
         && this.screen.detailColumn < ((Catalog)DetailScreen.browsePath.getParentNode().getFilteredChildren().get(this.screen.detailRow)).getFilteredChildren().size()
         && ((Item)((Catalog)DetailScreen.browsePath.getParentNode().getFilteredChildren().get(this.screen.detailRow)).getFilteredChildren().get(this.screen.detailColumn))
         .getId()
         .equals(this.screen.detailId)) {
         ((EntityAdapter)this.screen.catalogList.getAdapter()).notifyDataSetChanged();
      } else {
         // If the row itself is gone, nothing changes and the screen keeps its old position.
         if (this.screen.detailRow >= DetailScreen.browsePath.getParentNode().getFilteredChildren().size()) {
            return;
         }

         List items = ((Catalog)DetailScreen.browsePath.getParentNode().getFilteredChildren().get(this.screen.detailRow)).getFilteredChildren();
         int i = -1;

         // The loop does not stop at a match, so with duplicate ids the last one wins. For
         // example, ids a, b, a with detailId a give column 2.
         for(int j = 0; j < items.size(); ++j) {
            if (((Item)items.get(j)).getId().equals(this.screen.detailId)) {
               i = j;
            }
         }

         if (i >= 0) {
            this.screen.detailColumn = i;
         } else {
            this.screen.detailColumn = 0;
         }

         // An empty row turns column 0 into -1. A found index or 0 in a non-empty row is already
         // in range.
         if (this.screen.detailColumn >= items.size()) {
            this.screen.detailColumn = items.size() - 1;
         }

         this.screen.setupContent(null);
      }
   }
}
