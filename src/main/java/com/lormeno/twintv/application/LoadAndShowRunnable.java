/*
 * Looks up a player error message by its group and item index, mutes the player, then shows that
 * message through Player.showSystemMessage.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.content.SystemMessage;

final class LoadAndShowRunnable implements Runnable {
    final Player player;
    final int groupIndex;
    final int itemIndex;

    LoadAndShowRunnable(Player player1, int i, int j) {
        super();
        player = player1;
        groupIndex = i;
        itemIndex = j;
    }

    @Override
    public final void run() {
        SystemMessage systemmessage = Player.getPlayerErrorMessage(groupIndex, itemIndex);
        player.setMuted(true);
        Player.showSystemMessage(player, systemmessage);
    }
}
