/*
 * Holds a selector and a device so that making the device current, and informing the listener,
 * runs later on a handler.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class SelectDeviceRunnable implements Runnable {
    final RemoteDeviceSelector selector;
    final RemoteDevice device;

    SelectDeviceRunnable(RemoteDeviceSelector selector, RemoteDevice device) {
        this.selector = selector;
        this.device = device;
    }

    @Override
    public final void run() {
        selector.setCurrentDevice(device);
    }
}
