/*
 * Dialog button handler that just dismisses the clicked dialog, leaving the owning popup
 * untouched.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
  final ServiceListPopup owner;

  DismissClickListener(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
  }
}
