/*
 * Hides the volume bar and schedules showInfoLayersTask on the page layout's queue 5 seconds
 * later.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class HideVolumeBarRunnable implements Runnable {
    final Player player;

    HideVolumeBarRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.volumeBar.setVisibility(View.INVISIBLE);
        // Removing the pending run first restarts the 5-second delay instead of queuing a second
        // run.
        player.pageLayout.removeCallbacks(player.showInfoLayersTask);
        player.pageLayout.postDelayed(player.showInfoLayersTask, 5000L);
    }
}
