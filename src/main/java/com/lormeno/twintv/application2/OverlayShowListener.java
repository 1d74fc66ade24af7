/*
 * Animation listener that acts only when the fade-in ends, so the keyboard opens for a field that
 * is already fully shown.
 */
package com.lormeno.twintv.application2;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

/**
 * Once the keyboard overlay has faded in, focuses its text field and opens the soft keyboard.
 */
final class OverlayShowListener implements Animation.AnimationListener {

    final RemoteScreen screen;

    OverlayShowListener(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Focus comes first because the input method shows the keyboard for the focused view.
        // SHOW_IMPLICIT marks the request as not one the user explicitly made.
        screen.remoteTextInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(screen.remoteTextInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
