/*
 * Confirm-button handler that deregisters each device whose row in the screen's container is
 * selected, then dismisses the dialog.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

import com.lormeno.twintv.data.entities.Device;

final class DeregisterSelectedListener implements DialogInterface.OnClickListener {
	final Login_DeregisterDevice screen;

	DeregisterSelectedListener(Login_DeregisterDevice screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		for (int index = 0; index < screen.devicesContainer.getChildCount(); index++) {
			if (screen.devicesContainer.getChildAt(index).isSelected()) {
				// The child index is also the index into screen.devices, so rows must stay in the
				// same order as that list.
				screen.deregisterDevice((Device) screen.devices.get(index));
			}
		}
		dialog.dismiss();
	}
}
