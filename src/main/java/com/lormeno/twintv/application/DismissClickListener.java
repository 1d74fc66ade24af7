/*
 * Click handler for the OK button of the warning dialog built in ShowDialogRunnable; it does
 * nothing itself, since an AlertDialog closes after a button click.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    final ShowDialogRunnable parent;

    DismissClickListener(ShowDialogRunnable showdialogrunnable) {
        super();
        parent = showdialogrunnable;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {}
}
