/*
 * Rewrites the label of the row at a fixed child index; the index is fixed when the task is
 * created, so the row there may differ when it runs.
 */
package com.lormeno.twintv.ui2.popups;

import android.widget.TextView;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class UpdateTextRunnable implements Runnable {

    final RemoteDeviceSelector selector;
    final int index;
    final RemoteDevice device;

    UpdateTextRunnable(RemoteDeviceSelector selector, int index, RemoteDevice device) {
        this.selector = selector;
        this.index = index;
        this.device = device;
    }

    @Override
    public final void run() {
        ((TextView) selector.deviceLayout.getChildAt(index)).setText(device.getLabel());
    }
}
