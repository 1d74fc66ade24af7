/*
 * Closes the no-search-results popup by cancelling the dialog when its OK button is pressed.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
		
		final NoSearchResultsDialog owner;
		
		DialogOkListener(NoSearchResultsDialog dialog) {
			owner = dialog;
		}
		
    	@Override
    	public final void onClick(DialogInterface dialog, int which) {
    		dialog.cancel();
    	}
}
