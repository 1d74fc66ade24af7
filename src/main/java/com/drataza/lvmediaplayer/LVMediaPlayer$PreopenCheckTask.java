/*
 * Runs as a background thread when preopening has to wait for a render surface. If
 * waitForRenderSurface succeeds and the event handler exists, it posts 11002 so that performOpen
 * runs on the handler's thread. Otherwise, a player still PREOPENING falls back to CREATED.
 */
package com.drataza.lvmediaplayer;

import android.os.Message;

final class LVMediaPlayer$PreopenCheckTask extends Thread
{
    final LVMediaPlayer player;

    public final void run()
    {
        if(player.waitForRenderSurface() && player.eventHandler != null)
        {
            Message msg = player.eventHandler.obtainMessage(11002);
            player.eventHandler.sendMessage(msg);
        }
        else if(LVMediaPlayer$PlaybackState.PREOPENING == player.playerState)
        {
            player.playerState = LVMediaPlayer$PlaybackState.CREATED;
        }
    }

    private LVMediaPlayer$PreopenCheckTask(LVMediaPlayer player)
    {
        this.player = player;
    }

    LVMediaPlayer$PreopenCheckTask(LVMediaPlayer player, byte unused)
    {
        this(player);
    }
}
