/*
 * Opens text entry on RemoteScreen: it marks the keyboard as shown, sets the field to plain text
 * input and makes the keyboard view visible.
 */
package com.lormeno.twintv.application2;

import android.text.InputType;
import android.view.View;

final class RemoteScreenShowInputRunnable implements Runnable {

   final RemoteScreen screen;

   RemoteScreenShowInputRunnable(RemoteScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      RemoteScreen.setKeyboardShown(this.screen, true);
      this.screen.remoteTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
      this.screen.keyboardView.setVisibility(View.VISIBLE);
   }
}
