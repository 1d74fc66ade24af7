package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class ReminderRecordClickListener implements
		DialogInterface.OnClickListener {
	
	final PlaybackReminderRunnable reminderTask;

	ReminderRecordClickListener(PlaybackReminderRunnable playbackReminderRunnable) {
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
		
		Action recordEvent = new Action("RecordEvent", null, null, ItemAction.CREATERECORDING, true);
		
		//create a new Catalog (Channel) and add our Programme as child
		Catalog forgedChannel = new Channel(reminderTask.scheduleEntry.getProgramme().getChannel());
		
		List<Item> childPromotion = new ArrayList<Item>();
		childPromotion.add(reminderTask.scheduleEntry.getProgramme());
		forgedChannel.setChildren(childPromotion);
		
		//now create a path and queue the event with UI as trigger(somewhat)
		BrowsePath forgedPath = new BrowsePath(null, forgedChannel);
		
		//set item index
		forgedPath.push(0);
		
		//create the recording
		recordEvent.execute(forgedPath, new Trigger(TriggerType.ui, "PlayBackBar"), null, forgedPath.isChanged());
			
		//destroy it
		if(reminderTask.owner.changeFuture!=null) {
			reminderTask.owner.changeFuture.cancel(false);
		}
		
		reminderTask.owner.changeFuture = reminderTask.owner.reminderExecutor.schedule(reminderTask.owner.changeCheckTask, 1, TimeUnit.SECONDS);
		
		//by definition NULL the uiscreen object
		reminderTask.owner.uiScreen = null;
	}
}
