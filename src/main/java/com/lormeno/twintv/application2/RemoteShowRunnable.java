/*
 * Shows the remote's keyboard view after flagging it shown, and switches the text input to numeric
 * input first.
 */
package com.lormeno.twintv.application2;

import android.text.InputType;
import android.view.View;

final class RemoteShowRunnable implements Runnable {

    final RemoteScreen screen;

    RemoteShowRunnable(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        RemoteScreen.setKeyboardShown(screen, true);
        screen.remoteTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        screen.keyboardView.setVisibility(View.VISIBLE);
    }
}
