/*
 * Receives the player's system broadcasts and acts on the intent action: Wi-Fi state changes are
 * only read, a connectivity change starts a NetworkCheckTask unless the player was stopped in the
 * background, and a media key with either volume key code while unmuted marks the key press and
 * sets the volume control stream to 3.
 */
package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.KeyEvent;

final class PlayerEventReceiver extends BroadcastReceiver {
    final Player player;

    PlayerEventReceiver(Player player1) {
        super();
        player = player1;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        (new StringBuilder("Player.received ")).append(intent).append("; action=").append(intent.getAction());
        // The action checks are separate ifs, but an intent carries one action, so at most one
        // block runs.
        if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            // -1 is the value used when an extra is missing.
            int i = intent.getIntExtra("wifi_state", -1);
            int j = intent.getIntExtra("previous_wifi_state", -1);
            (new StringBuilder("Player.received: new state=")).append(i).append("/").append(j);
        }
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo networkinfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            (new StringBuilder("Player.received2: new state=")).append(networkinfo);
        }
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            (new StringBuilder("getCurrentLoca: Player.received3: doNotListenenForThisCall: ")).append(player.stoppedInBackground);
            // A connectivity broadcast received while stoppedInBackground is set only clears that
            // flag; the network check is skipped for that broadcast.
            if (player.stoppedInBackground) {
                Player.clearStoppedInBackground(player);
                return;
            }
            (new NetworkCheckTask(this)).execute(new String[0]);
        }
        if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
            KeyEvent keyevent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            (new StringBuilder("Player.received4: new state=")).append(keyevent);
            // Both key codes take the same two steps and are ignored while the player is muted.
            if (keyevent.getKeyCode() == 25 && !player.muted) {
                Player.markVolumeKeyPressed(player);
                player.setVolumeControlStream(3);
            }
            if (keyevent.getKeyCode() == 24 && !player.muted) {
                Player.markVolumeKeyPressed(player);
                player.setVolumeControlStream(3);
                return;
            }
        }
    }
}
