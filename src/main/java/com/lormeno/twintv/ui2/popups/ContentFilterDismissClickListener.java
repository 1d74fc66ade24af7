/*
 * Dialog button listener that closes the ContentFilteringPopup it holds.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

/**
 * Ignores which button was clicked and dismisses the content filtering popup.
 */
final class ContentFilterDismissClickListener implements DialogInterface.OnClickListener {
   final ContentFilteringPopup popup;

   ContentFilterDismissClickListener(final ContentFilteringPopup _pContentFilteringPopup) {
      this.popup = _pContentFilteringPopup;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      // Acts on the stored popup, not on the dialog passed in.
      popup.dismiss();
   }
}
