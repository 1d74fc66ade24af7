/*
 * Runs when the PIN popup closes and deregisters the devices the user selected, but only if a PIN
 * was actually submitted and the ErrorThrottle accepts it. A rejected PIN shows a short toast on
 * the current activity instead. The listener reads the popup's final state and the deregister
 * screen's device rows, so it must run after the popup has recorded the PIN and its back and
 * cancel flags.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.ErrorThrottle;

final class PinDismissListener implements android.content.DialogInterface.OnDismissListener {

	final PincodePopup pinDialog;
	final Login_DeregisterDevice deregisterScreen;
	final ErrorThrottle pinValidator;

	PinDismissListener(Login_DeregisterDevice login_deregisterdevice, PincodePopup pincodepopup, ErrorThrottle errorthrottle) {
		deregisterScreen = login_deregisterdevice;
		pinDialog = pincodepopup;
		pinValidator = errorthrottle;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// A dismissal by back or cancel ends here without any check or message.
		if (!pinDialog.backPressed && !pinDialog.cancelled) {
			if (pinValidator.compareAndTrack(pinDialog.pin, HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getName())) {
				// Container children are matched to the devices list by index, so both must stay
				// in the same order; each selected row's device is deregistered.
				for (int i = 0; i < deregisterScreen.devicesContainer.getChildCount(); i++) {
					if (deregisterScreen.devicesContainer.getChildAt(i).isSelected()) {
						deregisterScreen.deregisterDevice((Device) deregisterScreen.devices.get(i));
					}
				}

			} else {
				Toast.makeText(
					AndroidUtility.getCurrentActivity(),
					Application.getString(UiString.popupPincodeErrIncorrectPin),
					Toast.LENGTH_SHORT
				).show();
			}
		}
	}
}
