/*
 * Resets the player's error state by writing its views, so it must run on the UI thread; callers
 * on other threads post it.
 */
package com.lormeno.twintv.application;

import android.view.View;

/**
 * Undoes the Show* runnables: clears initialState and hides the error layout.
 */
final class HideErrorLayoutRunnable implements Runnable {
    final Player player;

    HideErrorLayoutRunnable(Player player1) {
        super();
        player = player1;
    }

    @Override
    public final void run() {
        player.initialState = false;
        player.errorLayout.setVisibility(View.GONE);
    }
}
