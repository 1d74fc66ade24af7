/*
 * Runs after the PIN entry dialog closes and, unless it was left via back or cancel, checks the
 * entered PIN through the ErrorThrottle. On a match it toggles the primary content filtering
 * setting and refreshes the popup's list; otherwise it shows a short toast with the incorrect PIN
 * message.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.ErrorThrottle;

final class PinCheckDismissListener implements DialogInterface.OnDismissListener {
   final PincodePopup pinDialog;
   final ErrorThrottle pinValidator;
   final ContentFilteringPopup popup;

   PinCheckDismissListener(final ContentFilteringPopup _pContentFilteringPopup, final PincodePopup _pPinDialog, final ErrorThrottle _pPinValidator) {
      this.popup = _pContentFilteringPopup;
      this.pinDialog = _pPinDialog;
      this.pinValidator = _pPinValidator;
   }

   @Override
   public final void onDismiss(final DialogInterface dialog) {
      // Nothing to check when the PIN entry was left via back or cancel
      if (pinDialog.backPressed || pinDialog.cancelled) {
         return;
      }

      // Verify the PIN against the household's PIN
      if (pinValidator.compareAndTrack(pinDialog.pin, HandlerRegistry.getInstance().getHouseholdInterfaces()[ 0 ].getHousehold().getName())) {
         popup.filterSettings.togglePrimary();
         // Redraws the list so the toggled setting shows at once.
         popup.adapter.notifyDataSetChanged();
      } else {
         Toast.makeText(popup.context, Application.getString(UiString.popupPincodeErrIncorrectPin), Toast.LENGTH_SHORT).show();
      }
   }
}
