/*
 * Periodic job for the player. While seekPending is set, it reruns the rights-check state when the
 * current item's id differs from the previous item's or more than a minute has passed since
 * lastEventTime. It also reports the playback position at most once per five minutes. Unless the
 * player is stopped, it then checks the connection.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Item;

final class PlayerPeriodicCheck implements Runnable {
	PlayerPeriodicCheck(Player param1) {
		this.player = param1;
	}

	public final void run() {
		long l;
		Item item;
		if (player.seekPending) {
			boolean needCheck;
			item = player.getCurrentItem();
			l = System.currentTimeMillis();
			// Re-check rights when the item changed or at least once a minute
			if ((item != null && player.previousItem != null && !item.getId()
					.equals(player.previousItem.getId()))
					|| l > player.lastEventTime + 60000) {
				needCheck = true;
			} else {
				needCheck = false;
			}
			if (needCheck) {
				player.connectionState = PlayerState.rightsCheck;
				player.runCurrentState();
				player.lastEventTime = l;
				player.previousItem = item;
			}
			if (l > player.pausedTime + 300000) {
				player.pausedTime = l;
				player.reportPlaybackPosition();
			}
		}
		if (!player.stopped)
			player.checkConnection();
	}

	private final Player player;
}
