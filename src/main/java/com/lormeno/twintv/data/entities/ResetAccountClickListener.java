/*
 * Dialog button listener that closes the dialog and then starts a background account reset,
 * passing itself to the task.
 */
package com.lormeno.twintv.data.entities;

import android.content.DialogInterface;

final class ResetAccountClickListener implements DialogInterface.OnClickListener {

    /** The member data. */
    final Action owner;

    /**
     * The Constructor.
     */
    ResetAccountClickListener(final Action owner) {
        this.owner = owner;
    }

    /**
     * Implements onClick.
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        // The empty string only fills the task's argument array; the reset itself takes no input
        // from it.
        new ResetAccountTask(this).execute("");
    }

}
