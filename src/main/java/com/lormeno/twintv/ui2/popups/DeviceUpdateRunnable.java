package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.data2.content.RemoteDevice;

/**
 * Runs setCurrentDevice on the selector for the one device it carries.
 */
final class DeviceUpdateRunnable implements Runnable {
  final RemotePlayDeviceSelector owner;
  final RemoteDevice item;

  DeviceUpdateRunnable(RemotePlayDeviceSelector paramDeviceSelector, RemoteDevice paramDevice) {
    owner = paramDeviceSelector;
    item = paramDevice;
   
  }

  public void run() {
    owner.setCurrentDevice(item);
  }
}
