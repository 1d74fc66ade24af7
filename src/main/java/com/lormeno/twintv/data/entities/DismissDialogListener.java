/*
 * Dialog button listener that, despite its name, cancels the dialog on any button click, exactly
 * like the cancel listener.
 */
package com.lormeno.twintv.data.entities;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    /** The member data. */
    final Action owner;

    /**
     * The Constructor.
     */
    DismissDialogListener(final Action owner) {
        this.owner = owner;
    }

    /**
     * implements onClick.
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(final DialogInterface dialog, final int id) {
        // Cancelling rather than dismissing means any cancel listener on the dialog runs too.
        dialog.cancel();
    }

}
