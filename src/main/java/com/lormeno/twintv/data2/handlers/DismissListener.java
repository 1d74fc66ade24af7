/*
 * A dialog button listener that closes its dialog whenever any of the dialog's buttons is clicked.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.DialogInterface;

final class DismissListener implements android.content.DialogInterface.OnClickListener {
    DismissListener(FacebookHandler fbook) {
        super();
        handler = fbook;
    }

    final FacebookHandler handler;

    @Override
    public final void onClick(DialogInterface dialog, int modes) {
        dialog.dismiss();
    }
}
