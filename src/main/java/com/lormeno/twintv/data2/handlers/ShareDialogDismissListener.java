/*
 * Listens to the OK button of the popup for a missing Twitter app and only dismisses the dialog.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.DialogInterface;

final class ShareDialogDismissListener implements
		DialogInterface.OnClickListener {
	
	final TwitterShareTask task;

	ShareDialogDismissListener(TwitterShareTask twitterShareTask) {
		task = twitterShareTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
