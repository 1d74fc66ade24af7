/*
 * Dismisses the dialog whose button was clicked; it performs no other action.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

 final class OptInDismissListener implements DialogInterface.OnClickListener {
		final OptInScreen screen;
	
		OptInDismissListener(OptInScreen screen) {
			this.screen = screen;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
