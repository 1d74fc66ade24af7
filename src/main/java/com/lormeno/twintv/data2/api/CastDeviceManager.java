/*
 * Contract for managing remote devices: it exposes the device list, takes CastDeviceListener
 * registrations, has start, stop and scan calls, and keeps an active device and an active
 * remote-play device.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data2.content.RemoteDevice;

import java.util.List;

public interface CastDeviceManager {

    /**
     * Returns a raw List, so callers cast its elements.
     */
    public List getRemoteDevices();

    public void addListener(CastDeviceListener callback);

    public void removeListener(CastDeviceListener callback);

    public void start();

    public void stop();

    void setActiveRemotePlayDevice(RemoteDevice device);

    public RemoteDevice getActiveRemotePlayDevice();

    void disconnect();

    void setActiveDevice(RemoteDevice device);

    public void scan();
}
