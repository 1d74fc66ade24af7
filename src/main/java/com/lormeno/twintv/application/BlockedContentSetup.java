/*
 * Stops the player when the content being played is blocked, after first marking the system as the
 * source of that stop.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

/**
 * A runnable that will take care of the setup and configuration of the player when the
 * content being played is being blocked
 */
final class BlockedContentSetup implements Runnable {
    final Player player;

    BlockedContentSetup(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // mark the system as the source of the blocked content
        Player.pendingSource = new Trigger(TriggerType.system, "BLOCKED_CONTENT");

        // Must come after setting the trigger, because pendingSource is the static field that
        // PlaybackStopTask passes to logPlayStop.
        Player.stopPlayerNow(player, false);
    }
}
