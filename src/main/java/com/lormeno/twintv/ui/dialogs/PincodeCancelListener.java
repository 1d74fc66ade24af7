/*
 * Sets the pincode popup's cancelled flag whenever its dialog is cancelled, covering routes other
 * than its Cancel button.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.DialogInterface;

final class PincodeCancelListener implements DialogInterface.OnCancelListener {
    final PincodePopup popup;
    
    PincodeCancelListener(PincodePopup pincodePopup) {
        popup = pincodePopup;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        popup.cancelled = true;
    }
}
