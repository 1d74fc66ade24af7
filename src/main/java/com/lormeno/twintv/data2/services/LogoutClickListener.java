/*
 * Dialog click listener that starts a LogoutTask in the background for any click, ignoring which
 * dialog and which button.
 */
package com.lormeno.twintv.data2.services;

import android.content.DialogInterface;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    final TrialExpiredRunnable expiredRunnable;

    LogoutClickListener(TrialExpiredRunnable expiredRunnable) {
        this.expiredRunnable = expiredRunnable;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        new LogoutTask().execute(new String[]{""});
    }

}
