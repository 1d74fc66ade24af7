/*
 * Resets the account of the first household interface off the main thread and, on success, sets
 * Splash's logout and skipped-login flags, sends two broadcasts and starts the Splash activity.
 * The result string is only a success marker: empty on success, null on failure.
 */
package com.lormeno.twintv.application;

import android.content.Intent;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ResetAccountTask extends BackgroundTask {
    final GuestLoginClickListener parent;

    ResetAccountTask(GuestLoginClickListener guestloginclicklistener) {
        super();
        parent = guestloginclicklistener;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return resetAccount();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // A null result means the reset failed and its error was already shown, so nothing else
        // happens.
        if ((String) obj != null) {
            Splash.logoutPending = true;
            Splash.loginSkipped = true;
            // The player is reached through the listener and its ShowGuestLoginRunnable.
            Intent intent = new Intent(parent.parent.player.getApplicationContext(), Splash.class);
            TwinTVBaseActivity.sendActivityCreated(parent.parent.player.getApplicationContext());
            AbstractSettingsActivity.sendWildcardBroadcast(parent.parent.player.getApplicationContext());
            parent.parent.player.startActivity(intent);
        }
    }

    private String resetAccount() {
        String s;
        try {
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(true);
            s = "";
        } catch (HandlerException handlerexception) {
            handlerexception.printStackTrace();
            Player.showSystemMessage(parent.parent.player, handlerexception.getErrorResponse());
            return null;
        }
        return s;
    }
}
