/*
 * Dialog button listener for ContentFilteringPopup that cancels the dialog it was clicked in,
 * whatever the button.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

final class ContentFilterCancelClickListener implements DialogInterface.OnClickListener {
   final ContentFilteringPopup popup;

   ContentFilterCancelClickListener(final ContentFilteringPopup _pContentFilteringPopup) {
      this.popup = _pContentFilteringPopup;
   }

   /**
    * The which argument is ignored, so every button this listener is set on cancels.
    */
   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      // Cancels only the clicked dialog; the content filtering popup stays open.
      dialog.cancel();
   }
}
