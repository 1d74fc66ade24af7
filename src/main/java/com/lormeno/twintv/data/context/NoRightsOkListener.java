/*
 * OK button of the no-rights notice; it only dismisses the dialog, with no cancel callback and no
 * further action.
 */
package com.lormeno.twintv.data.context;

import android.content.DialogInterface;

final class NoRightsOkListener implements DialogInterface.OnClickListener {
	final EntitlementDeniedDialog owner;

	NoRightsOkListener(EntitlementDeniedDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}
}
