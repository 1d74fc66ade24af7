/*
 * When the name dialog appears, sets its positive button's enabled state from the name field and
 * replaces its click handler with ContinueClickListener, which is possible only after show.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;
import android.widget.Button;

final class DialogShowListener implements DialogInterface.OnShowListener {
  final ServiceListPopup owner;

  DialogShowListener(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void onShow(DialogInterface dialog) {
    Button button = this.owner.inputDialog.dialog.getButton(-1);
    button.setEnabled(this.owner.nameField.getText().length() > 0);
    button.setOnClickListener(new ContinueClickListener(this));
  }
}
