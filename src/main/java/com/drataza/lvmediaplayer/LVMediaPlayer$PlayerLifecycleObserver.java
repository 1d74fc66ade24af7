/*
 * Keeps a millisecond bound in value and can cancel a handler's pending 11003 messages.
 */
package com.drataza.lvmediaplayer;

import android.os.Handler;

/**
 * Watches the playback time bounds for a player: it posts 11003 to the player's event handler, and
 * value is the upper bound (ms) then handed to the native side.
 */
final class LVMediaPlayer$PlayerLifecycleObserver
{
    long value = 0L;

    /** Stops posting to the handler and drops what is still queued. */
    final void removeObserver(Handler handler)
    {
        // Removes only the messages with what 11003 that are still queued on that handler.
        handler.removeMessages(11003);
    }
}
