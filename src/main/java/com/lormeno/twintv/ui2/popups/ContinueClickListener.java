/*
 * Positive-button handler for a ServiceListPopup's name dialog, installed by DialogShowListener. A
 * non-blank name becomes the popup title, the popup enters a create state, the name dialog is
 * dismissed and the popup is shown again.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

final class ContinueClickListener implements View.OnClickListener {
  final DialogShowListener listener;

  ContinueClickListener(DialogShowListener listener) {
    super();
    this.listener = listener;
  }

  public final void onClick(View v) {
    // A blank name leaves the name dialog open, because this listener replaced the button's
    // dismiss-on-click handling.
    if(this.listener.owner.nameField.getText().toString().trim().length() > 0) {
        this.listener.owner.setPopupTitle(this.listener.owner.nameField.getText().toString().trim());

        // Entering create_new from any other state keeps the earlier state in previousState;
        // create_edit and create_new stay as they are.
        if(this.listener.owner.state != ItemViewMode.create_edit && this.listener.owner.state != ItemViewMode.create_new) {
            this.listener.owner.previousState = this.listener.owner.state;
            this.listener.owner.state = ItemViewMode.create_new;
        }

        // In create_edit the current list takes the new title and is passed on to dragListView.
        if(this.listener.owner.state == ItemViewMode.create_edit) {
            Catalog item = this.listener.owner.getCurrentServiceList();
            item.setTitle(this.listener.owner.getTitle());
            this.listener.owner.dragListView.a(item);
        }

        this.listener.owner.inputDialog.dialog.dismiss();
        this.listener.owner.showWithoutButton(TriggerType.ui, (CharSequence) "Continuebutton");
    }
  }
}
