/*
 * Row adapter for the service-list drag view: each row comes from the drag adapter and then has
 * its view and title label styled. The row style class follows the owning popup's state, so an
 * adapter refresh after a state change restyles the rows.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;
import com.lormeno.twintv.vini.R;

final class EditableListAdapter extends com.galsaren.dragndrop.DragNDropAdapter {
  final ServiceListPopup owner;

  public EditableListAdapter(ServiceListPopup owner, Context context, Catalog list,
      View.OnClickListener listener) {
    super(context, list, listener);
    this.owner = owner;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    // The popup sheet is loaded for every row, since the theme sheet is loaded again at the end of
    // each call.
    IxletecStyler.loadStyleSheet(this.owner.getContext(), this.owner.cssName);
    View itemView = super.getView(position, convertView, parent);
    TextView titleLabel = (TextView)itemView.findViewById(R.id.listview_item_editable_title);
    // Without the styler the title gets a fixed text style and the row itself is not styled.
    if(!IxletecStyler.enabled) {
      titleLabel.setTextAppearance(this.owner.getContext(), R.style.view_search_proposal);
    }
    else {
      // Edit state selects the "edit" style class; every other state uses "normal".
      IxletecStyler.applyStyle(itemView, "view",
          this.owner.state == ItemViewMode.edit ? "edit" : "normal", null, parent);
      IxletecStyler.applyStyle(titleLabel, "label", null, "title", itemView);
    }
    if(this.owner.theme != null) {
      IxletecStyler.loadStyleSheet(this.owner.getContext(), this.owner.theme);
    }
    return itemView;
  }
}
