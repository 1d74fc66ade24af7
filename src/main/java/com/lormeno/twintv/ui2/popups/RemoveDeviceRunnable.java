/*
 * Removes a device's row and list entry on the main handler and, if it was current, moves the
 * selection on.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class RemoveDeviceRunnable implements Runnable {

    final RemoteDeviceSelector selector;
    final RemoteDevice device;

    RemoveDeviceRunnable(RemoteDeviceSelector selector, RemoteDevice device) {
        this.selector = selector;
        this.device = device;
    }

    @Override
    public final void run() {
        // The scan stops at the first row whose tag equals the device, and the list entry goes
        // only then.
        for (int i = 0; i < selector.deviceLayout.getChildCount(); i++){
            View previouslyAddedDevice = selector.deviceLayout.getChildAt(i);
            if(previouslyAddedDevice != null && device.equals(previouslyAddedDevice.getTag())){
                selector.deviceLayout.removeView(previouslyAddedDevice);
                selector.selectableDevices.remove(device);
                break;
            }
        }

        // With rows left, the first remaining device becomes current; with none, currentDevice
        // keeps the removed device, and the flag blocks later auto-selection.
        if(device.equals(RemoteDeviceSelector.currentDevice))
        {
            if(selector.selectableDevices.size() > 0)
            {
                selector.setCurrentDevice((RemoteDevice)selector.selectableDevices.get(0));
            }
            RemoteDeviceSelector.currentDeviceSelected = true;
        }
    }
}
