/*
 * OK button of the guest-login prompt: cancels the dialog, then starts a ResetAccountTask, which
 * ignores the empty-string argument it is given.
 */
package com.lormeno.twintv.data.context;

import android.content.DialogInterface;

final class GuestLoginOkListener implements DialogInterface.OnClickListener {
	final EntitlementDeniedDialog owner;

	GuestLoginOkListener(EntitlementDeniedDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.cancel();
		new ResetAccountTask(this).execute(new String[]{""});
	}
}
