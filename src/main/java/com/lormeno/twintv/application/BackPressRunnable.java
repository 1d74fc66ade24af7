/*
 * Runs the player's back-press handling with the exit warning set to the inverse of
 * launchParams.isChanged(), then sets it to isChanged() afterwards.
 */
package com.lormeno.twintv.application;

final class BackPressRunnable implements Runnable {
    final Player player;

    BackPressRunnable(Player player1) {
        super();
        player = player1;
    }

    @Override
    public final void run() {
        player.setExitWarningEnabled(!player.launchParams.isChanged());
        player.onBackPressed();
        player.setExitWarningEnabled(player.launchParams.isChanged());
    }
}
