/*
 * Drag callbacks for the service list: a marks the dragged row pressed; b clears that state when a
 * view is given and refreshes the adapter.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

final class DragStateListener implements com.galsaren.dragndrop.a {
  final ServiceListPopup owner;

  DragStateListener(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void a(View view) {
    ServiceListPopup.setPressedState(view, true);
  }

  public final void b(View view) {
    // b may receive null; the adapter is refreshed in either case.
    if(view != null) {
        ServiceListPopup.setPressedState(view, false);
    }

      ((com.galsaren.dragndrop.DragNDropAdapter)this.owner.dragListView.getAdapter()).notifyDataSetChanged();
  }
}
