/*
 * Shows a non-cancelable alert over the current activity, using the HandlerException's error
 * response body as message and its title as the dialog title. The single OK button hands off to
 * ResetAccountClickListener, which resets the account in the background.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ErrorDialogRunnable implements Runnable {
    final EspialHandler espialHandler;
    final HandlerException message;

    ErrorDialogRunnable(EspialHandler espialHandler, HandlerException message) {
        this.espialHandler = espialHandler;
        this.message = message;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
        builder.setMessage(this.message.getErrorResponse().getBody());
        // Not cancelable, so back or outside taps cannot close it and the OK button, which always
        // starts the reset, is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(UiString.genOk), new ResetAccountClickListener(this));
        PopupDialog dialog = new PopupDialog(builder.create());
        dialog.setTitle(this.message.getErrorResponse().getTitle());
        dialog.setDefaultIcon();
        dialog.show(true);
    }
}
