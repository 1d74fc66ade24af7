/*
 * Holds a selector and a device so that adding the device's row can be posted to the selector's
 * main handler and run later.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class AddDeviceRunnable implements Runnable {
    final RemoteDeviceSelector selector;
    final RemoteDevice device;

    AddDeviceRunnable(RemoteDeviceSelector selector, RemoteDevice device) {
        this.selector = selector;
        this.device = device;
    }

    @Override
    public final void run() {
        selector.addDevice(device);
    }
}
