package com.lormeno.twintv.application2;

import android.view.View;

final class RemoteHideRunnable implements Runnable {

    final RemoteScreen screen;

    RemoteHideRunnable(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Mirrors RemoteShowRunnable: false is passed to RemoteScreen.access$2900 before the
        // keyboard view is hidden.
        RemoteScreen.access$2900(screen, false);
        screen.keyboardView.setVisibility(View.GONE);
    }
}
