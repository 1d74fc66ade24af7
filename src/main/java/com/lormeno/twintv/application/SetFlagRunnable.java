/*
 * Defers a subtitle update, passing the stored visible flag to the player's updateSubtitles when
 * run.
 */
package com.lormeno.twintv.application;

final class SetFlagRunnable implements Runnable {
    final Player player;
    final boolean visible;

    SetFlagRunnable(Player player1, boolean flag) {
        super();
        player = player1;
        visible = flag;
    }

    @Override
    public final void run() {
        player.updateSubtitles(visible);
    }
}
