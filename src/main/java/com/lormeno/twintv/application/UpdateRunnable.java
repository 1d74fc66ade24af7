package com.lormeno.twintv.application;

/**
 * Wraps updateTitleBar as a Runnable so it can be posted.
 */
final class UpdateRunnable implements Runnable {
    final Player player;

    UpdateRunnable(Player player1) {
        super();
        player = player1;
    }

    @Override
    public final void run() {
        player.updateTitleBar();
    }
}
