/*
 * Dialog click listener that opens the URL of the system message's default help button with a VIEW
 * intent, started from the current activity. FLAG_ACTIVITY_NEW_TASK puts the viewer in its own
 * task. TrialExpiredRunnable attaches this listener only when that button and its URL are both
 * non-null.
 */
package com.lormeno.twintv.data2.services;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.SystemMessage;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final TrialExpiredRunnable expiredRunnable;
    final SystemMessage expiredInfo;

    OpenUrlClickListener(TrialExpiredRunnable expiredRunnable, SystemMessage expiredInfo) {
        this.expiredRunnable = expiredRunnable;
        this.expiredInfo = expiredInfo;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri
                .parse(this.expiredInfo.getDefaultHelpButton().getUrl()));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AndroidUtility.getCurrentActivity().startActivity(browserIntent);
    }

}
