/*
 * Passes DRM status codes on to the player. Status 1 posts a message on the player's event handler
 * and applies the cast channel's MediaCrypto. Status 2 calls SqNfMPGDFGDHDZARDDEOUA12303c with
 * 3102. Any other code is ignored.
 */
package com.drataza.lvmediaplayer;

import android.os.Message;

/*package-private*/ final class DrmEventListener implements DrmEventCallback {
	final LVMediaPlayer$DrmBridge bridge;
	DrmEventListener(final LVMediaPlayer$DrmBridge bridge) {
		this.bridge = bridge;		
	}
	@Override
	public final void onDrmEvent(int message) {		
		if (1 == message) {
			final Message msg = bridge.player.eventHandler.obtainMessage(200, 3000, 3002);
			bridge.player.eventHandler.sendMessage(msg);
			bridge.player.mediaCrypto = bridge.player.castChannel.getMediaCrypto();
			LVMediaPlayer.applyMediaCrypto(bridge.player, bridge.player.mediaCrypto);
		}
		else if (2 == message)
			bridge.player.SqNfMPGDFGDHDZARDDEOUA12303c(3102);
	}
}
