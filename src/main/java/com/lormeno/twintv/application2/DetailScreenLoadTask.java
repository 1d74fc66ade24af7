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

   /**
    * Loads the current catalog's children, then the selected sub-catalog's children, but only if
    * the index is within bounds.
    */
   protected final Object doInBackground(Object[] params) {
      DetailScreen.navigator.getCurrentCatalog().loadChildren();
      if (DetailScreen.navigator.getCurrentCatalog().getFilteredChildren() != null && this.screen.selectedCatalogIndex < DetailScreen.navigator.getCurrentCatalog().getFilteredChildren().size()) {
         ((Catalog)DetailScreen.navigator.getCurrentCatalog().getFilteredChildren().get(this.screen.selectedCatalogIndex)).loadChildren();
      }

      return null;
   }

   protected final void onPostExecute(Object result) {
      // If the stored index still points at the item with the selected id, only the items list
      // needs redrawing.
      if (this.screen.selectedCatalogIndex < DetailScreen.navigator.getCurrentCatalog().getFilteredChildren().size()
         && this.screen.selectedItemIndex < ((Catalog)DetailScreen.navigator.getCurrentCatalog().getFilteredChildren().get(this.screen.selectedCatalogIndex)).getFilteredChildren().size()
         && ((Item)((Catalog)DetailScreen.navigator.getCurrentCatalog().getFilteredChildren().get(this.screen.selectedCatalogIndex)).getFilteredChildren().get(this.screen.selectedItemIndex))
         .getId()
         .equals(this.screen.selectedItemId)) {
         ((EntityAdapter)this.screen.itemsList.getAdapter()).notifyDataSetChanged();
      } else {
         // Otherwise the item is searched for by id. The loop does not stop early, so the last
         // match wins.
         List items = ((Catalog)DetailScreen.navigator.getCurrentCatalog().getFilteredChildren().get(this.screen.selectedCatalogIndex)).getFilteredChildren();
         int i = -1;

         for(int j = 0; j < items.size(); ++j) {
            if (((Item)items.get(j)).getId().equals(this.screen.selectedItemId)) {
               i = j;
            }
         }

         if (i >= 0) {
            this.screen.selectedItemIndex = i;
         } else {
            // With no match, the selection is reset.
            this.screen.resetSelection();
         }

         // Clamps to the last item: index 7 with 5 items becomes 4. An empty list yields -1.
         if (this.screen.selectedItemIndex >= items.size()) {
            this.screen.selectedItemIndex = items.size() - 1;
         }

         this.screen.showSelectedItem();
      }
   }
}
