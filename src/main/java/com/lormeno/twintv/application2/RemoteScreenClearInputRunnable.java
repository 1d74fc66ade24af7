package com.lormeno.twintv.application2;

final class RemoteScreenClearInputRunnable implements Runnable {

   final RemoteScreen screen;

   RemoteScreenClearInputRunnable(RemoteScreen screen) {
      this.screen = screen;
   }

   /**
    * Empties the field without sending the change back to the box, as RemoteScreenSetInputRunnable
    * fills it. Its transformation and input type stay as they were set.
    */
   public final void run() {
      this.screen.remoteTextInput.setTextSilently("");
   }
}
