/*
 * Updates the title bar's remote-play button from the active remote play device, choosing the icon
 * by whether that device is the household's own channel; it is posted to the UI thread by
 * RemotePlayUpdateRunnable.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.ImageButton;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.vini.R;

final class RemotePlayButtonRunnable
  implements Runnable
{
  final RemotePlayUpdateRunnable owner;
  
  RemotePlayButtonRunnable(RemotePlayUpdateRunnable paramRemotePlayUpdateRunnable)
  {
    this.owner = paramRemotePlayUpdateRunnable;
  }
  
  @Override
  public final void run()
  {
    // The button is shown only while an active remote play device exists; otherwise it is hidden.
    if ((HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null) && (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0) && (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) && (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() != null))
    {
      ImageButton localImageButton2 = (ImageButton)this.owner.activity.findViewById(R.id.titlebar_rp);
      // Screens without a titlebar_rp button skip the update.
      if (localImageButton2 != null)
      {
        // A device whose id equals the household channel's id gets the local broadcasting icon,
        // and any other active device gets the external one; this comparison requires a household
        // interface at index 0 whose household and channel are set.
        if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId().equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId())) {
          localImageButton2.setImageResource(R.drawable.icon_remote_play_broadcasting_local_normal);
        } else {
          localImageButton2.setImageResource(R.drawable.icon_remote_play_broadcasting_external_normal);
        }
        localImageButton2.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      ImageButton localImageButton1 = (ImageButton)this.owner.activity.findViewById(R.id.titlebar_rp);
      if (localImageButton1 != null) {
        localImageButton1.setVisibility(View.GONE);
      }
    }
  }
}
