/*
 * Checks off the main thread whether the network has changed for the player; on a change it resets
 * the connection state to init and, if playback had finished, dismisses any showing overlay and
 * reruns the current state.
 */
package com.lormeno.twintv.application;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class NetworkCheckTask extends BackgroundTask {
    final PlayerEventReceiver receiver;

    NetworkCheckTask(PlayerEventReceiver playereventreceiver) {
        super();
        receiver = playereventreceiver;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // getActiveNetworkInfo returns null when there is no default network, and that null is
        // passed on as it is.
        return Boolean.valueOf(Player.detectNetworkChange(receiver.player, ((ConnectivityManager) receiver.player.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            // The old state is saved before the reset so the finished check below still sees it.
            PlayerState playerstate = receiver.player.connectionState;
            receiver.player.connectionState = PlayerState.init;
            if (playerstate == PlayerState.finished) {
                if (receiver.player.overlayToken != null && receiver.player.overlayToken.isShowing()) {
                    receiver.player.overlayToken.dismiss();
                }
                receiver.player.runCurrentState();
            }
        }
    }
}
