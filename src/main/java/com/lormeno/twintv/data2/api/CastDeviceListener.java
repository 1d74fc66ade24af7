/*
 * Callback for changes to known remote devices, with one method each for added, removed and
 * changed.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data2.content.RemoteDevice;

public interface CastDeviceListener {

    public void onDeviceAdded(RemoteDevice device);

    public void onDeviceRemoved(RemoteDevice device);

    public void onDeviceChanged(RemoteDevice device);
}
