/*
 * Shows a RemoteDevice's label in the RemoteScreen's tvButtonTitle view when run.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data2.content.RemoteDevice;

final class RemoteScreenSetHintRunnable implements Runnable {

   final RemoteScreen screen;
   final RemoteDevice text;

   RemoteScreenSetHintRunnable(RemoteScreen screen, RemoteDevice text) {
      this.screen = screen;
      this.text = text;
   }

   public final void run() {
      this.screen.tvButtonTitle.setText(this.text.getLabel());
   }
}
