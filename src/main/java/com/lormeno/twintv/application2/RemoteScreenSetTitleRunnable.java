/*
 * Shows a TextInput's label as the RemoteScreen title text when run.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data2.content.input.TextInput;

final class RemoteScreenSetTitleRunnable implements Runnable {

   final RemoteScreen screen;
   final TextInput title;

   RemoteScreenSetTitleRunnable(RemoteScreen screen, TextInput title) {
      this.screen = screen;
      this.title = title;
   }

   public final void run() {
      this.screen.titleText.setText(this.title.getLabel());
   }
}
