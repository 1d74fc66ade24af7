package com.lormeno.twintv.application;

import android.database.ContentObserver;
import android.os.Handler;

final class PlayerContentObserver extends ContentObserver {

	PlayerContentObserver(Player param1, Handler param2) {
		super(param2);
		this.player = param1;
	}

	/**
	 * Any change re-reads the system volume after a volume key, whatever selfChange is.
	 */
	public final void onChange(boolean selfChange) {
		Player.syncVolumeAfterKey(player);
	}

	private final Player player;
}
