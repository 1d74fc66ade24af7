/*
 * Shows the app-update dialog on the splash. Its text comes from the update properties, and its OK
 * button opens the store through MarketOpenListener. A Cancel button that continues startup is
 * added only when splash.isForcedUpdate reports the update as optional. The dialog is not
 * cancelable, so the user has to pick a button.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.Properties;

final class UpdateDialogTask implements Runnable {
    final Properties properties;
    final Splash splash;

    @Override // java.lang.Runnable
    public final void run() {
        String str;
        // This needs a session with a profile; if either is missing, it throws here.
        String property = SessionData.getInstance().getProfile().getLanguage().toString();
        String property2 = this.properties.getProperty("description." + property);
        // Lookup order: description.<language> (for example description.en when the language
        // prints as en), then plain description, then the built-in text.
        if (property2 == null) {
            str = this.properties.getProperty("description");
        } else {
            str = property2;
        }
        if (str == null) {
            str = Application.getString(UiString.popupUpdateDescription);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.splash);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(Application.getString(UiString.popupUpdateTitle));
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(UiString.popupUpdateOk), new MarketOpenListener(this));
        if (!this.splash.isForcedUpdate(this.properties)) {
            builder.setNegativeButton(Application.getString(UiString.popupUpdateCancel), new UpdateCancelListener(this));
        }
        new PopupDialog(builder.create()).show(true);
    }

    UpdateDialogTask(Splash splash, Properties properties) {
        this.splash = splash;
        this.properties = properties;
    }
}
