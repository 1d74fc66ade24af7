/*
 * Shows the volume bar and refreshes the layout. It then cancels a pending showInfoLayersTask,
 * which HideVolumeBarRunnable schedules again, and checks the connection.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class ShowVolumeBarRunnable implements Runnable {
    final Player player;

    ShowVolumeBarRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.volumeBar.setVisibility(View.VISIBLE);
        player.refreshLayout();
        player.pageLayout.removeCallbacks(player.showInfoLayersTask);
        player.checkConnection();
    }
}
