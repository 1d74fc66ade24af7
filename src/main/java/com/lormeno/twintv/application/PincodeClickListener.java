/*
 * Opens the parental pincode dialog for the event held by ShowPincodeRunnable when the error
 * button is clicked.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class PincodeClickListener implements android.view.View.OnClickListener {
    final ShowPincodeRunnable parent;

    PincodeClickListener(ShowPincodeRunnable showpincoderunnable) {
        super();
        parent = showpincoderunnable;
    }

    @Override
    public final void onClick(View view) {
        Player.showParentalDialog(parent.player, parent.event);
    }
}
