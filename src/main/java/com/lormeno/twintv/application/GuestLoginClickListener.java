/*
 * Starts a ResetAccountTask when the guest-login error button is clicked; the task's result
 * decides whether the app returns to Splash.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class GuestLoginClickListener implements android.view.View.OnClickListener {
    final ShowGuestLoginRunnable parent;

    GuestLoginClickListener(ShowGuestLoginRunnable showguestloginrunnable) {
        super();
        parent = showguestloginrunnable;
    }

    @Override
    public final void onClick(View view) {
        (new ResetAccountTask(this)).execute(new String[] {
           ""
        });
    }
}
