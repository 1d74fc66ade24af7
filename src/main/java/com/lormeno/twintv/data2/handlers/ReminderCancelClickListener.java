/*
 * Handles the reminder popup's cancel button. It closes and untracks the dialog, queues the
 * broadcast receiver's reminder-cancel runnable, removes the reminder from the owner's list and
 * schedules the next change check one second later. It also clears uiScreen so the next reminder
 * doesn't try to cancel this dialog again.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class ReminderCancelClickListener implements
		DialogInterface.OnClickListener {
	
	final PlaybackReminderRunnable reminderTask;

	ReminderCancelClickListener(PlaybackReminderRunnable playbackReminderRunnable) {
		reminderTask = playbackReminderRunnable;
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
		
		//destroy it
		if(reminderTask.owner.changeFuture!=null) {
			// Cancelling with false lets a check that is already running finish but drops a
			// pending one, so only the check scheduled below stays queued.
			reminderTask.owner.changeFuture.cancel(false);
		}

		reminderTask.owner.changeFuture = reminderTask.owner.reminderExecutor.schedule(reminderTask.owner.changeCheckTask, 1, TimeUnit.SECONDS);
		
		//by definition NULL the uiscreen object
		reminderTask.owner.uiScreen = null;
	}
}
