/*
 * When run, sets the text of the selector list's child view at index to the device's display name.
 * That child must be a TextView. getChildAt only counts the child views currently shown.
 */
package com.lormeno.twintv.ui2.popups;

import android.widget.TextView;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class ChildTextUpdateRunnable implements Runnable {
  final RemotePlayDeviceSelector host;
  final int index;
  final RemoteDevice device;

  ChildTextUpdateRunnable(RemotePlayDeviceSelector paramDeviceSelector, int paramInt, RemoteDevice paramDevice) {
    host = paramDeviceSelector;
    index = paramInt;
    device = paramDevice;
   
  }

  public void run() {
    ((TextView) host.deviceListView.getChildAt(index)).setText(device.getDisplayName());
  }
}
