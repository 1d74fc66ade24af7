package com.lormeno.twintv.application2;

import android.view.View;

final class RemoteHideRunnable implements Runnable {

    final RemoteScreen screen;

    RemoteHideRunnable(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Mirrors RemoteShowRunnable: false is passed to RemoteScreen.setKeyboardShown before the
        // keyboard view is hidden.
        RemoteScreen.setKeyboardShown(screen, false);
        screen.keyboardView.setVisibility(View.GONE);
    }
}
