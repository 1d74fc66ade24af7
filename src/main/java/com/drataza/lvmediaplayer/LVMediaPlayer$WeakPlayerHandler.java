/*
 * Forwards subtitle messages to handleSubtitleMessage through a weak reference, so a queued
 * message does not keep the player reachable. Messages that arrive after the player is collected
 * are dropped.
 */
package com.drataza.lvmediaplayer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class LVMediaPlayer$WeakPlayerHandler extends Handler
{

    WeakReference playerRef;

    public final void handleMessage(Message message)
    {
        if(playerRef.get() != null)
        {
            LVMediaPlayer.handleSubtitleMessage((LVMediaPlayer)playerRef.get(), message);
        }
    }

    public LVMediaPlayer$WeakPlayerHandler(WeakReference weakplayerref)
    {
        playerRef = weakplayerref;
    }
}
