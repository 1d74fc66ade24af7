/*
 * Single-method callback through which DRM status codes are reported as integers.
 */
package com.drataza.lvmediaplayer;

public interface DrmEventCallback {
	public void onDrmEvent(int status);
}
