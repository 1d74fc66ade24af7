/*
 * Timer task that acts only if the reminder runnable's owner still has a UI screen: it dismisses
 * the screen, stops tracking its dialog and cancels the owner's timer. When notifyUi is set, it
 * then runs the stored Action against the BrowsePath on the UI thread through
 * ShowPlaybackBarRunnable. Last, it removes the reminder's schedule entry from the owner.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.TimerTask;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.context.AndroidUtility;

final class ExpiryTimerTask extends TimerTask {
    final PlaybackReminderRunnable espialHandler;
    final boolean notifyUi;
    final Action entity;
    final BrowsePath appEntity;

    ExpiryTimerTask(PlaybackReminderRunnable espialHandler, boolean notifyUi, Action entity, BrowsePath appEntity) {
        this.espialHandler = espialHandler;
        this.notifyUi = notifyUi;
        this.entity = entity;
        this.appEntity = appEntity;
    }

    @Override
    public final void run() {
        // Hide the dialog and, if requested, show the playback bar
        if (this.espialHandler.owner.uiScreen != null) {
            this.espialHandler.owner.uiScreen.dismiss();
            AndroidUtility.untrackDialog(this.espialHandler.owner.uiScreen.getDialog());
            // Timer.cancel also discards any other tasks still scheduled on the owner's timer, and
            // a cancelled Timer accepts no new tasks.
            this.espialHandler.owner.timer.cancel();

            if (this.notifyUi) {
                // A java.util.Timer runs its tasks on its own background thread, so the UI work is
                // handed to the current activity's UI thread.
                AndroidUtility.getCurrentActivity().runOnUiThread(new ShowPlaybackBarRunnable(this));
            }

            this.espialHandler.owner.remove(this.espialHandler.scheduleEntry);
        }
    }
}
