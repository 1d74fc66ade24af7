package com.lormeno.twintv.application2;

final class LoginDeregisterDeviceRunnable implements Runnable {
   final Login_DeregisterDevice device;
   
   LoginDeregisterDeviceRunnable(Login_DeregisterDevice device) {
      this.device = device;
   }

   /**
    * Wraps reloadDevices so it can be posted as a Runnable.
    */
   @Override
   public final void run() {
      Login_DeregisterDevice.reloadDevices(this.device);
   }
   
}
