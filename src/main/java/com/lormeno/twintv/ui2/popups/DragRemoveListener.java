/*
 * Handles a drag-out removal in the service list: the row leaves the adapter and is redrawn, and
 * in edit state the removal is also committed and the popup closed.
 */
package com.lormeno.twintv.ui2.popups;

import android.widget.ListAdapter;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.api.ServiceListManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

final class DragRemoveListener implements com.galsaren.dragndrop.ItemRemoveListener {
  final ServiceListPopup owner;

  DragRemoveListener(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void removeItem(int index) {
    ListAdapter adapter = this.owner.dragListView.getAdapter();
    if((adapter instanceof com.galsaren.dragndrop.DragNDropAdapter)) {
        // The item is read before removal, since its index no longer points to it afterwards.
        Catalog item = (Catalog)adapter.getItem(index);
        ((com.galsaren.dragndrop.DragNDropAdapter)adapter).removeItem(index);
        this.owner.dragListView.invalidateViews();
        // Outside edit state the removal only changes the displayed list.
        if(this.owner.state == ItemViewMode.edit) {
            ServiceListManager serviceListManager = HandlerRegistry.getInstance().getServiceListInterfaces()[0];
            // Names are compared to find out whether the removed list was the active one.
            boolean isActive = item.getName().equals(serviceListManager.getActiveServiceList()) ? true : false;
            if(isActive) {
                // The first remaining filtered list becomes active; with none left the active list
                // is not changed.
                if(this.owner.serviceLists.getFilteredChildren().size() > 0) {
                    serviceListManager.setActiveServiceList((Catalog)this.owner.serviceLists.getFilteredChildren().get(0));
                }
            }

            // The item is committed with operation code 3 and no second argument, then
            // handleClose(true) closes the popup.
            this.owner.commitServiceList(item, null, 3);
            this.owner.handleClose(true);
        }
    }
  }
}
