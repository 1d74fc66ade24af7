/*
 * Dialog button listener for DetailScreen that only cancels the dialog. onClick never uses the
 * stored screen.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class DetailScreenCancelClickListener implements DialogInterface.OnClickListener {
   final DetailScreen screen;

   DetailScreenCancelClickListener(DetailScreen screen) {
      this.screen = screen;
   }

   public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
   }
}
