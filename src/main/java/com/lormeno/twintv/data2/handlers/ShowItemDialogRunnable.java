/*
 * Shows a popup on the current activity built from the held exception's error response, using its
 * title, body and help button. The second show flag is true only when a help button is present.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ShowItemDialogRunnable implements Runnable
{

    final IViewHandler handler;
    final HandlerException item;

    ShowItemDialogRunnable(IViewHandler handler, HandlerException item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void run() {
        (new PopupDialog(AndroidUtility.getCurrentActivity(), this.item.getErrorResponse().getTitle(), this.item.getErrorResponse().getBody(), this.item.getErrorResponse().getHelpButton(), false)).show(true, (this.item.getErrorResponse().getHelpButton() != null));
    }
}
