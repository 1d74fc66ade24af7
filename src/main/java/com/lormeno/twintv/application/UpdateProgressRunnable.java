/*
 * Hides the system UI and reschedules cancelHideTask 50 ms later, removing any queued copy first
 * so only one is pending. It does nothing once the player is finishing.
 */
package com.lormeno.twintv.application;

final class UpdateProgressRunnable implements Runnable {
    final Player player;

    UpdateProgressRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            player.hideSystemUi();
            player.pageLayout.removeCallbacks(player.cancelHideTask);
            player.pageLayout.postDelayed(player.cancelHideTask, 50L);
        }
    }
}
