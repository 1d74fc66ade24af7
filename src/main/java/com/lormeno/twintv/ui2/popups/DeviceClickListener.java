/*
 * Handles a tap on a device row: that device becomes current, which informs the selection
 * listener, and then the popup is dismissed.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class DeviceClickListener implements View.OnClickListener {

    final RemoteDeviceSelector selector;
    final RemoteDevice device;

    DeviceClickListener(RemoteDeviceSelector selector, RemoteDevice device) {
        this.selector = selector;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        selector.setCurrentDevice(device);
        selector.dismiss();
    }
}
