/*
 * Chooses the active remote play device from the discovered devices, preferring the id saved in
 * persistent storage and otherwise taking the first device with an enabled play object, and posts
 * a recording-changed notification on each selection. It then hands the button update to the UI
 * thread and reposts the activity's updateRunnable one second later.
 */
package com.lormeno.twintv.application;

import android.util.Pair;

import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class RemotePlayUpdateRunnable
  implements Runnable
{
  final TwinTVBaseActivity activity;
  
  RemotePlayUpdateRunnable(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void run()
  {
    // Selection needs a discovery interface at index 0 and a non-empty device list; otherwise only
    // the button refresh and the rescheduling below run.
    if ((HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null) && (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0) && (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) && (HandlerRegistry.getInstance().getDevices() != null) && (HandlerRegistry.getInstance().getDevices().length > 0))
    {
      String str;
      if ((HandlerRegistry.getInstance().getPersistentStorageInterfaces() != null) && (HandlerRegistry.getInstance().getPersistentStorageInterfaces().length > 0) && (HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0] != null)) {
        // The saved id is read with the keys "remotePlay" and "activeDevice"; without a storage
        // interface it is treated as absent.
        str = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].get("remotePlay", "activeDevice");
      } else {
        str = null;
      }
      if (str != null) {
        // This loop has no break, so every device that matches the saved id and has an enabled
        // play object is set in turn, and each one posts a notification; the last match stays
        // active.
        for (int i = 0; i < HandlerRegistry.getInstance().getDevices().length; i++) {
          if ((str.equals(((RemoteDevice)HandlerRegistry.getInstance().getDevices()[i]).getId())) && (((RemoteDevice)HandlerRegistry.getInstance().getDevices()[i]).getPlayObject() != null) && (((RemoteDevice)HandlerRegistry.getInstance().getDevices()[i]).getPlayObject().isEnabled()))
          {
            HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice((RemoteDevice)HandlerRegistry.getInstance().getDevices()[i]);
            NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair(NotificationKey.item, null)));
          }
        }
      }
      // The fallback also runs when the saved id matched nothing and no device was already active.
      // For example, devices [A disabled, B enabled, C enabled] select B.
      if ((str == null) || (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() == null)) {
        for (int k = 0; k < HandlerRegistry.getInstance().getDevices().length; k++) {
          if ((((RemoteDevice)HandlerRegistry.getInstance().getDevices()[k]).getPlayObject() != null) && (((RemoteDevice)HandlerRegistry.getInstance().getDevices()[k]).getPlayObject().isEnabled()))
          {
            HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice((RemoteDevice)HandlerRegistry.getInstance().getDevices()[k]);
            NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair(NotificationKey.item, null)));
            break;
          }
        }
      }
    }
    this.activity.runOnUiThread(new RemotePlayButtonRunnable(this));
    // Any pending updateRunnable is removed before it is reposted 1000 ms later, so repeated runs
    // do not stack copies.
    this.activity.handler.removeCallbacks(this.activity.updateRunnable);
    this.activity.handler.postDelayed(this.activity.updateRunnable, 1000L);
  }
}
