/*
 * Runs when the DetailScreen time picker closes: it clears the picker flag and applies any
 * selected time.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class DetailScreenDismissListener implements DialogInterface.OnDismissListener {
   final DetailScreen screen;

   DetailScreenDismissListener(DetailScreen screen) {
      this.screen = screen;
   }

   public final void onDismiss(DialogInterface dialog) {
      this.screen.pickerVisible = false;
      if (this.screen.timePicker.getSelectedTime() != null) {
         // DetailScreenRefreshItemsRunnable reads this flag to reposition every visible row to the
         // new time.
         this.screen.forceReposition = true;
         this.screen.setCurrentTime(this.screen.timePicker.getSelectedTime());
      }
   }
}
