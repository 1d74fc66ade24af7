/*
 * Empty dialog click handler that PopupDialog gives the neutral help button until show replaces
 * it.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
  final PopupDialog owner;

  NoopClickListener(PopupDialog owner) {
    super();
    this.owner = owner;
  }

  public final void onClick(DialogInterface dialog, int id) {
  }
}
