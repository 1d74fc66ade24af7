/*
 * Positive-button handler for PopupDialog: when built with exitOnClose true, the click is passed
 * to the current activity as a back press, otherwise the button only closes the dialog.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

import com.lormeno.twintv.data.context.AndroidUtility;

final class BackPressClickListener implements DialogInterface.OnClickListener {
    final PopupDialog owner;
    final boolean exitOnClose;

    BackPressClickListener(PopupDialog owner, boolean exitOnClose) {
        super();
        this.owner = owner;
        this.exitOnClose = exitOnClose;
    }

    public final void onClick(DialogInterface dialog, int id) {
        if(this.exitOnClose) {
            AndroidUtility.getCurrentActivity().onBackPressed();
        }
    }
}
