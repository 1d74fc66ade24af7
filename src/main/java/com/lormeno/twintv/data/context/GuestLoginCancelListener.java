/*
 * Cancel button of the guest-login prompt. Dialog.cancel also fires any cancel listener before
 * dismissing, unlike dismiss.
 */
package com.lormeno.twintv.data.context;

import android.content.DialogInterface;

final class GuestLoginCancelListener implements DialogInterface.OnClickListener {
	final EntitlementDeniedDialog owner;

	GuestLoginCancelListener(EntitlementDeniedDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.cancel();
	}
}
