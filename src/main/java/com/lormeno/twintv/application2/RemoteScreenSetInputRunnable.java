/*
 * Copies a TextInput's value into the RemoteScreen text field through setTextSilently.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data2.content.input.TextInput;

final class RemoteScreenSetInputRunnable implements Runnable {

   final RemoteScreen screen;
   final TextInput text;

   RemoteScreenSetInputRunnable(RemoteScreen screen, TextInput text) {
      this.screen = screen;
      this.text = text;
   }

   public final void run() {
      // The write is skipped when the field already holds the same text.
      if (!this.text.getValue().equals(this.screen.remoteTextInput.getEditableText().toString())) {
         this.screen.remoteTextInput.setTextSilently(this.text.getValue());
      }
   }
}
