/*
 * Dialog button handler for the deregister screen that only dismisses the dialog it is attached
 * to.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final Login_DeregisterDevice screen;

	DismissDialogListener(Login_DeregisterDevice screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}
}
