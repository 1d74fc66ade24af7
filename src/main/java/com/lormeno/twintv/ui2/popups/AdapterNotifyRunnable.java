/*
 * When run, tells the selector's device list adapter that its data changed. That adapter must be
 * an EntityAdapter.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class AdapterNotifyRunnable implements Runnable {
  final RemotePlayDeviceSelector owner;

  AdapterNotifyRunnable(RemotePlayDeviceSelector paramDeviceSelector) {
    owner = paramDeviceSelector;

  }

  public void run() {
    ((EntityAdapter) owner.deviceListView.getAdapter()).notifyDataSetChanged();
  }
}
