/*
 * Shows the network error dialog on whichever activity is current at the moment the task runs, not
 * when it was created.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;

final class DismissDialogRunnable implements Runnable
{
    final IViewHandler handler;

    DismissDialogRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        AndroidUtility.showNetworkErrorDialog(AndroidUtility.getCurrentActivity());
    }
}
