/*
 * Keeps the name dialog's positive button, id -1, enabled only while the text holds a non-blank
 * character, re-checked after every edit.
 */
package com.lormeno.twintv.ui2.popups;

import android.text.Editable;
import android.text.TextWatcher;

final class ButtonEnableWatcher implements TextWatcher {
  final ServiceListPopup owner;

  ButtonEnableWatcher(ServiceListPopup owner) {
    super();
    this.owner = owner;
  }

  public final void afterTextChanged(Editable s) {
    // Trimming makes a name of only spaces, such as "   ", count as empty and disable the button.
    if(s.toString().trim().length() > 0) {
      this.owner.inputDialog.dialog.getButton(-1).setEnabled(true);
    }
    else {
      this.owner.inputDialog.dialog.getButton(-1).setEnabled(false);
    }
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
