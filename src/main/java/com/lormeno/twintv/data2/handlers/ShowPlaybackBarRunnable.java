/*
 * Runs the expiry task's Action against its BrowsePath with a ui trigger named PlayBackBar, a null
 * third argument and the path's isChanged flag.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

final class ShowPlaybackBarRunnable implements Runnable {
    final ExpiryTimerTask task;

    ShowPlaybackBarRunnable(ExpiryTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.entity.execute(this.task.appEntity,
                new Trigger(TriggerType.ui, "PlayBackBar"),
                null, this.task.appEntity.isChanged());
    }
}
