/*
 * Routes list clicks in HMultiPane. In sub mode a Catalog row toggles its section, sized by its
 * child count. Any other row is selected, except in main mode while master mode or a placeholder
 * is active.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.widget.AdapterView;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;

final class HMultiPaneItemClickListener implements AdapterView.OnItemClickListener {
   final HMultiPane pane;

   HMultiPaneItemClickListener(HMultiPane pane) {
      this.pane = pane;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
   	// Clicks outside the current catalog's filtered children are ignored.
   	if (position >= 0 && position < pane.currentCatalog.getFilteredChildren().size()) {
      if (pane.screenMode == PaneMode.modeSub
         && (Item)pane.currentCatalog.getFilteredChildren()
            .get(position) instanceof Catalog) {
         pane.toggleSection(position, ((Catalog)pane.currentCatalog.getFilteredChildren()
            .get(position)).getFilteredChildren().size());
      } else {
      	if(pane.screenMode == PaneMode.modeMain) {
      		if(pane.masterMode || pane.showingPlaceholder){
      			return;
      		}
      	}
      	pane.selectItem(position);
      }

      } 
   }
}
