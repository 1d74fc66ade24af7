/*
 * Negative-button handler for the name dialog: cancels it and shows the ServiceListPopup again.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.content.TriggerType;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final ServiceListPopup owner;

    CancelClickListener(ServiceListPopup owner) {
        super();
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // A blank or null starting name leaves the current popup title in place.
        if(this.owner.initialName != null && this.owner.initialName.trim().length() > 0) {
            this.owner.setPopupTitle(this.owner.initialName);
        }

        dialog.cancel();
        // The popup returns without its show button, with a UI trigger labelled "Cancelbutton".
        this.owner.showWithoutButton(TriggerType.ui, (CharSequence) "Cancelbutton");
    }
}
