/*
 * Runs initializePlayback on a background thread. On success it posts 11001, which makes the event
 * handler create the surface player and either open it or start a PreopenCheckTask. On failure, a
 * player still PREOPENING returns to CREATED.
 */
package com.drataza.lvmediaplayer;

import android.os.Message;

final class LVMediaPlayer$PreopenTask extends Thread
{
    final LVMediaPlayer player;

    public final void run()
    {
        if(LVMediaPlayer.initializePlayback(player) && player.eventHandler != null)
        {
            Message msg = player.eventHandler.obtainMessage(11001);
            player.eventHandler.sendMessage(msg);
        }
        else if(LVMediaPlayer$PlaybackState.PREOPENING == player.playerState)
        {
            player.playerState = LVMediaPlayer$PlaybackState.CREATED;
        }
    }

    LVMediaPlayer$PreopenTask(LVMediaPlayer player)
    {
        this.player = player;
    }

    LVMediaPlayer$PreopenTask(LVMediaPlayer player, byte unused)
    {
        this(player);
    }
}
