/*
 * Reacts to Cast session changes by re-preparing the player so playback moves to or from the cast
 * device. When a session starts or ends, it refreshes castSession, sets castFlag, suspends the
 * player and calls prepareAsync; the event handler then resumes at lastPositionMs instead of
 * reporting onPrepared. Only the start and end callbacks have bodies.
 */
package com.drataza.lvmediaplayer;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.io.IOException;

final class LVMediaPlayer$CastSessionListener implements SessionManagerListener
{
    final LVMediaPlayer player;

    public final void onSessionEnded(Session session, int i)
    {
        // When a session ends, the current cast session can be null, and no message callbacks are
        // registered on this path.
        player.castSession = player.sessionManager.getCurrentCastSession();
        player.castFlag = true;
        player.suspend();
        try
        {
            // An IllegalStateException from prepareAsync is ignored, which leaves castFlag set.
            player.prepareAsync();
        }
        catch(IllegalStateException e)
        {
        }
    }

    public final void onSessionEnding(Session session)
    {
    }

    public final void onSessionResumeFailed(Session session, int i)
    {
    }

    public final void onSessionResumed(Session session, boolean flag)
    {
    }

    public final void onSessionResuming(Session session, String s)
    {
    }

    public final void onSessionStartFailed(Session session, int i)
    {
    }

    public final void onSessionStarted(Session session, String s)
    {
        player.castSession = player.sessionManager.getCurrentCastSession();
        if((player.castMessageListener != null) && (player.castSession != null))
        {
            try
            {
                // Callbacks are registered under the listener's own namespace; an IOException only
                // skips the registration, and the re-prepare below still happens.
                player.castSession.setMessageReceivedCallbacks(player.castMessageListener.getNamespace(), player.castMessageListener);
            }
            catch(IOException e)
            {
            }
        }
        player.castFlag = true;
        player.suspend();
        try
        {
            player.prepareAsync();
        }
        catch(IllegalStateException e)
        {
        }
    }

    public final void onSessionStarting(Session session)
    {
    }

    public final void onSessionSuspended(Session session, int i)
    {
    }

    LVMediaPlayer$CastSessionListener(LVMediaPlayer player)
    {
        this.player = player;
    }

    LVMediaPlayer$CastSessionListener(LVMediaPlayer player, byte unused)
    {
        this(player);
    }
}
