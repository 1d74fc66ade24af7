/*
 * Handles the reminder popup's play button. It closes and untracks the dialog, queues the
 * reminder-cancel runnable and removes the reminder, then runs the PLAY action on the browse path
 * that PlaybackReminderRunnable built. It replaces any pending change check with one five seconds
 * out and clears uiScreen.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class ReminderPlayClickListener implements
		DialogInterface.OnClickListener {
	
	/**
	 * The PLAY action created by PlaybackReminderRunnable; each popup gets its own listener
	 * instance, so this holds the action for that reminder only.
	 */
	final Action event;
	
	/**
	 * Player section plus the channel's catalog, with the channel index already pushed; its
	 * isChanged result is passed through to execute.
	 */
	final BrowsePath playbackTarget;
	final PlaybackReminderRunnable reminderTask;

	ReminderPlayClickListener(PlaybackReminderRunnable playbackReminderRunnable, Action ringAction, BrowsePath playbackTarget) {
		reminderTask = playbackReminderRunnable;
		this.event = ringAction;
		this.playbackTarget = playbackTarget;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AndroidUtility.untrackDialog((AlertDialog)dialog);
		
		//schedule the reminder cancel task
		reminderTask.owner.reminderExecutor.schedule(TwinTVBroadcastReceiver.reminderCancelRunnable, 1, TimeUnit.MILLISECONDS);

		//remove original schedule from our list
		reminderTask.owner.remove(reminderTask.scheduleEntry);
		
		//start playback
		this.event.execute(playbackTarget, new Trigger(TriggerType.ui, "PlayBackBar"), null, playbackTarget.isChanged());
		
		//destroy it
		if(reminderTask.owner.changeFuture!=null) {
			// Cancelling with false lets a running check finish while dropping a pending one, so
			// only the five-second check below remains.
			reminderTask.owner.changeFuture.cancel(false);
		}
		
		//check for changes again five seconds later
		reminderTask.owner.changeFuture = reminderTask.owner.reminderExecutor.schedule(reminderTask.owner.changeCheckTask, 5, TimeUnit.SECONDS);
		
		//by definition NULL the uiscreen object
		reminderTask.owner.uiScreen = null;
	}
}
