/*
 * Posts a bitrate change: run applies the stored index to the player through Player.applyBitrate.
 */
package com.lormeno.twintv.application;

final class SelectIndexRunnable implements Runnable {
    final Player player;
    final int index;

    SelectIndexRunnable(Player player1, int i) {
        super();
        player = player1;
        index = i;
    }

    @Override
    public final void run() {
        Player.applyBitrate(player, index);
    }
}
