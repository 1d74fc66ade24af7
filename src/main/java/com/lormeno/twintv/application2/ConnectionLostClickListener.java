/*
 * Handles OK on the connection-lost dialog built by RemoteScreenConnectionLostRunnable. It clears
 * the keyboard flag on the owning RemoteScreen. It leaves the screen when the first device
 * discovery interface reports no remote devices. It then cancels the dialog.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ConnectionLostClickListener implements DialogInterface.OnClickListener {

   final RemoteScreenConnectionLostRunnable owner;

   ConnectionLostClickListener(RemoteScreenConnectionLostRunnable owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      RemoteScreen.setKeyboardShown(this.owner.screen, false);
      // The checks run in this order so a null or empty interface array is never indexed.
      if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
         && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
         && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getRemoteDevices().size() == 0) {
         this.owner.screen.onBackPressed();
      }

      dialog.cancel();
   }
}
