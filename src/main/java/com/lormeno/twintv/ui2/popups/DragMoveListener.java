package com.lormeno.twintv.ui2.popups;

import android.widget.ListAdapter;

final class DragMoveListener implements com.galsaren.dragndrop.ItemMoveListener {
  final ServiceListPopup owner;

  DragMoveListener(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void moveItem(int from, int to) {
    ListAdapter adapter = this.owner.dragListView.getAdapter();
    // Only a DragNDropAdapter is handled. With any other adapter the drop changes nothing. Views
    // are invalidated so the rows redraw.
    if((adapter instanceof com.galsaren.dragndrop.DragNDropAdapter)) {
      ((com.galsaren.dragndrop.DragNDropAdapter)adapter).moveItem(from, to);
      this.owner.dragListView.invalidateViews();
    }
  }
}
