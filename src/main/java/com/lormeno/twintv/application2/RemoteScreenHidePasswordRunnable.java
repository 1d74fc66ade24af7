/*
 * Removes the password transformation so the remote text field shows its characters in plain text.
 */
package com.lormeno.twintv.application2;

final class RemoteScreenHidePasswordRunnable implements Runnable {

   final RemoteScreen screen;

   RemoteScreenHidePasswordRunnable(RemoteScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      this.screen.remoteTextInput.setTransformationMethod(null);
   }
}
