/*
 * Button handler that closes the dialog it belongs to; ShowPincodeLockedDialog uses it for its OK
 * button.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * A Click listener that simply just dismisses the {@link android.app.Dialog} that it was attached to.
 */
final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final ShowPincodeLockedDialog parent;

    DismissDialogClickListener(ShowPincodeLockedDialog parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses the clicked dialog whichever button was pressed.
        dialog.dismiss();
    }
}
