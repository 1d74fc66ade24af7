/*
 * Builds a popup on the current activity from the error response's title, body and help button. It
 * shows the popup, passing true as the second flag only if the response has a help button.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ShowItemPopupRunnable implements Runnable
{
    final IViewHandler handler;
    final HandlerException error;

    ShowItemPopupRunnable(IViewHandler handler, HandlerException error) {
        this.handler = handler;
        this.error = error;
    }

    @Override
    public final void run() {
            (new PopupDialog(AndroidUtility.getCurrentActivity(), error.getErrorResponse().getTitle(), error.getErrorResponse().getBody(), error.getErrorResponse().getHelpButton(), false)).show(true, (error.getErrorResponse().getHelpButton() != null));
    }
}
