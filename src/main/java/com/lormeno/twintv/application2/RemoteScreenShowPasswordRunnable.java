/*
 * Masks the remote text field with Android's password transformation;
 * RemoteScreenHidePasswordRunnable removes it again.
 */
package com.lormeno.twintv.application2;

import android.text.method.PasswordTransformationMethod;

final class RemoteScreenShowPasswordRunnable implements Runnable {

   final RemoteScreen screen;

   RemoteScreenShowPasswordRunnable(RemoteScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      this.screen.remoteTextInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
   }
}
