/*
 * Dialog button handler that only dismisses the dialog that was clicked; the stored screen is
 * never used by the click.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final Login_DeregisterDevice screen;

	DismissClickListener(Login_DeregisterDevice login_deregisterdevice) {
		screen = login_deregisterdevice;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
