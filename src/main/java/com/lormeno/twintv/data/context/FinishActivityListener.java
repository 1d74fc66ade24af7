/*
 * Dialog button handler that finishes the activity it was built with; showNetworkErrorDialog uses
 * it for its Exit button.
 */
package com.lormeno.twintv.data.context;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
	final Activity activity;

	FinishActivityListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		activity.finish();
	}
}
