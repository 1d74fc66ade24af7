/*
 * Shows the login error dialog on the splash screen, unless it is finishing. The buttons list
 * picks the layout: household trial-expired or disabled notices get a single OK that resets the
 * account, and any other case gets Reset and Retry. All three lead back to the splash's
 * runCurrentPhase; Reset and OK first do a background account reset.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.ui2.popups.PopupDialog;

import java.util.List;

final class LoginErrorDialogTask implements Runnable {
    final List buttons;
    final ProductGroup errorAction;
    final String message;
    final String title;
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = false;
        if (!this.splash.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.splash);
            builder.setMessage(this.message);
            builder.setCancelable(false);
            // In effect, Reset and Retry appear whenever the list holds neither notice name, an
            // empty list included; a null list throws.
            if ((this.buttons.size() <= 0 || !this.buttons.contains(NoticeMessage.NM_householdTrialExpired.name())) && !this.buttons.contains(NoticeMessage.NM_householdDisabled.name())) {
                builder.setNegativeButton(Application.getString(UiString.loginProblemReset), new ResetAccountListener(this));
                builder.setPositiveButton(Application.getString(UiString.loginProblemRetry), new RetryLoginListener(this));
            } else {
                builder.setPositiveButton(Application.getString(UiString.genOk), new ResetAccountOkListener(this));
            }
            // An error action adds a neutral button labelled with its code and no listener.
            // PopupDialog gets it as the help item, and show's second argument says it exists.
            if (this.errorAction != null) {
                builder.setNeutralButton(this.errorAction.getCode(), null);
            }
            AlertDialog create = builder.create();
            PopupDialog popupDialog = new PopupDialog(create);
            popupDialog.setTitle(this.title);
            popupDialog.setDefaultIcon();
            popupDialog.setHelpItem(this.errorAction);
            if (this.errorAction != null) {
                z = true;
            }
            popupDialog.show(true, z);
        }
    }

    LoginErrorDialogTask(Splash splash, String str, List list, ProductGroup productGroup, String str2) {
        this.splash = splash;
        this.message = str;
        this.buttons = list;
        this.errorAction = productGroup;
        this.title = str2;
    }
}
