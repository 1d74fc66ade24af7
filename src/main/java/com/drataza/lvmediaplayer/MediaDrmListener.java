/*
 * Registered as the MediaDrm event listener, but all three method bodies are empty, so DRM events
 * and these notifications have no effect.
 */
package com.drataza.lvmediaplayer;

import android.media.MediaDrm;

/*package-private*/ final class MediaDrmListener implements MediaDrm.OnEventListener {
	final WidevineDrmManager manager;
	MediaDrmListener(final WidevineDrmManager manager) {
		this.manager = manager;
	}	
	@Override
	public final void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {}		
	public final void onDrmKeysLoaded() {}
	public final void onDrmSessionManagerError(Exception e) {}
}
