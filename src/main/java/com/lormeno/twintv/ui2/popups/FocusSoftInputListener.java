/*
 * When the watched field gains focus, sets the name dialog's window to soft input mode 5, always
 * visible, so the keyboard opens.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

final class FocusSoftInputListener implements View.OnFocusChangeListener {
  final ServiceListPopup owner;

  FocusSoftInputListener(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void onFocusChange(View v, boolean hasFocus) {
    if(hasFocus) {
      this.owner.inputDialog.dialog.getWindow().setSoftInputMode(5);
    }
  }
}
