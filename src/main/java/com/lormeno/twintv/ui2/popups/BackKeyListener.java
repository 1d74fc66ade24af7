/*
 * Dialog key handler for a ServiceListPopup: releasing the back key cancels the current dialog and
 * reopens the owner popup.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final ServiceListPopup owner;

    BackKeyListener(ServiceListPopup owner) {
        super();
        this.owner = owner;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = true;
        // Key code 4 is back and action 1 is key-up; other keys return false so the dialog handles
        // them normally.
        if(keyCode == 4 && event.getAction() == 1 && !event.isCanceled()) {
            dialog.cancel();
            this.owner.show();
        }
        else {
            handled = false;
        }

        return handled;
    }
}
