/*
 * Cancels the dialog, then starts a ResetAccountTask; the task ignores the string argument passed
 * to execute.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

final class ResetAccountClickListener implements DialogInterface.OnClickListener {
   final ContentFilteringPopup popup;

   ResetAccountClickListener(final ContentFilteringPopup _pContentFilteringPopup) {
      this.popup = _pContentFilteringPopup;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      dialog.cancel();
      new ResetAccountTask(this).execute(new String[]{""});
   }
}
