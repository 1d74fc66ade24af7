/*
 * Sends the remote's ok key when Enter or the D-pad center is pressed down in the remote text
 * field, consuming that press. Every other key, and all key-up events, pass through unhandled.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.KeyEvent;
import android.view.View;

import com.lormeno.twintv.data2.api.RemoteKey;

final class RemoteTextKeyListener implements View.OnKeyListener {

  final RemoteTextView textView;

  RemoteTextKeyListener(RemoteTextView remoteTextView) {
    this.textView = remoteTextView;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
          textView.inputHandler.sendKey(RemoteKey.ok);
          return true;
      }
    }
    return false;
  }
}
