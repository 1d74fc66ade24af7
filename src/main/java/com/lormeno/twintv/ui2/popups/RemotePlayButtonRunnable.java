/*
 * Sets the selector's remote-play button image to match the active remote-play device. It uses the
 * local image when that device's id equals the household channel id, and the external image
 * otherwise. It does nothing when there is no discovery handler or active device, or when the
 * button is not in the layout.
 */
package com.lormeno.twintv.ui2.popups;

import android.widget.ImageButton;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.vini.R;

final class RemotePlayButtonRunnable implements Runnable {
  final RemotePlayDeviceSelector owner;

  RemotePlayButtonRunnable(RemotePlayDeviceSelector paramDeviceSelector) {
    owner = paramDeviceSelector;
   
  }

  @Override
  public void run() {
    // Every link of the handler chain is checked for null or empty before the active device is
    // read.
    if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
        && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() != null) {
      ImageButton ibrpd = (ImageButton) owner.findViewById(R.id.d_remoteplaydevice_rp);
      if (ibrpd != null) {
        String deviceId = HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId();
        // The household handler array and its household channel are read without checks, so they
        // must be present.
        if (deviceId.equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId())) {
          ibrpd.setImageResource(R.drawable.icon_remote_play_broadcasting_local_normal);
        } else {
          ibrpd.setImageResource(R.drawable.icon_remote_play_broadcasting_external_normal);
        }
      }
    }
  }
}
