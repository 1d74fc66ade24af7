package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.app.AlertDialog;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui2.popups.PopupDialog;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

final class PlaybackReminderRunnable implements Runnable {
	
	final Reminder scheduleEntry;
	final DeviceHandler owner;

	PlaybackReminderRunnable(DeviceHandler deviceHandler, Reminder scheduleEntry) {
		owner = deviceHandler;
		this.scheduleEntry = scheduleEntry;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {

		//get the current foreground
		Activity currentForeground = AndroidUtility.getCurrentActivity();
		if (!currentForeground.isFinishing()) {

			//remove our old reminder
			if (owner.uiScreen!=null) {
				owner.uiScreen.cancel();
				owner.timer.cancel();
				AndroidUtility.untrackDialog(owner.uiScreen.getDialog());
			}
			
			//local vars
			ContentCatalog playerSection=null;
			Catalog channelSection=null;
			Catalog fallbackSection=null;
			BrowsePath program;
			boolean matchServiceGuide = false;

			//Iterate items in section
			List uiSections = SessionData.getInstance().getProfile().getPendingList();
			for(int i=0; i<uiSections.size(); i++) {
				
				//player section?
				playerSection = ((ContentCatalog)uiSections.get(i)).getLogoUrl().equals("TPlaybackScrn")?(ContentCatalog)uiSections.get(i):playerSection;
			}
					
			//match the channel the program is running on and the currently active service guide....
			String activeList = HandlerRegistry.getInstance().getServiceListInterfaces()[0].getActiveServiceList();
				
			//load the active services from feed, retrieve new ContentData
			ContentReference reference = new ContentReference("");
			for(ContentLoader contentRetainer : HandlerRegistry.getInstance().getContentInterfaces(reference)) {
				for(Item listStack : (List<Item>) contentRetainer.getItems(reference)) {

					//load its children
					((Catalog)listStack).loadChildren();
					
					//check if the name matches one in our active list
					if(listStack.getId().equals(activeList)) {
						
						//match found!
						matchServiceGuide=true;
						if(((Catalog)listStack).getFilteredChildren().contains(scheduleEntry.getProgramme().getChannel())) {
							channelSection = (Catalog)listStack;
							break;
						}
					}
					else if(fallbackSection==null && ((Catalog)listStack).getFilteredChildren().contains(scheduleEntry.getProgramme().getChannel())) {
						fallbackSection = (Catalog)listStack;
					}
				}
					
				//found in the active guide, or the active guide was seen and another guide has the channel
				if(channelSection!=null || (matchServiceGuide && fallbackSection!=null)) {
					break;
				}
			}

			//the reminder
			Action scheduleAction = new Action("OpenPlayer", null, null, ItemAction.PLAY, true);

			//prefer the section of the active service list
			Catalog subsection = channelSection!=null?channelSection:fallbackSection;

			//load it up!
			program = new BrowsePath(playerSection, subsection);
			
			scheduleAction.setScreen(program.getSection());

			//to the program! - set the index NOT the item
			program.push(subsection!=null?subsection.getFilteredChildren().indexOf(scheduleEntry.getProgramme().getChannel()):-1);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(currentForeground);
			String title = scheduleEntry.getProgramme().getStartTimeAsTime().format("") + " - " + scheduleEntry.getProgramme().getEndTimeAsTime().format("") + " " + scheduleEntry.getProgramme().getTitle() + " @ " + scheduleEntry.getProgramme().getChannel().getName();
			dlgBuilder.setMessage(title);
			dlgBuilder.setCancelable(false);

			//add some buttons
			boolean allowsPlay = subsection!=null && Application.getString(UiString.popupReminderView)!=null && Application.getString(UiString.popupReminderView).length()>0;
			
			// If entitled to remote play but no remote play device is active, don't allow play
			if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
					&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0 && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null
					&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() ==null
			)
			{
				allowsPlay = false;
			}
			if (allowsPlay) {
				//MUST generate a new instance because we asynchronously keep these
				
				dlgBuilder.setPositiveButton(Application.getString(UiString.popupReminderView), new ReminderPlayClickListener(this, scheduleAction, program));
			}
			
			dlgBuilder.setNegativeButton(Application.getString(UiString.popupReminderCancel), new ReminderCancelClickListener(this));
			boolean allowsRecord = HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR)  == EntitlementResult.ok
					|| HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok;

			if (allowsRecord && HandlerRegistry.getInstance().getRecordingDevices()!=null && HandlerRegistry.getInstance().getRecordingDevices().length>0 && scheduleEntry.getProgramme().getChannel().hasEpg()) {
				
				//does our source already have a recording?
				Recording futureEntry = null;
				for(int i=0; i<HandlerRegistry.getInstance().getRecordingDevices().length && futureEntry==null; i++) {
					futureEntry = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording(scheduleEntry.getProgramme());
				}
				
				//we do not have any recording matching this EPG entry?
				if(futureEntry==null) {
					dlgBuilder.setNeutralButton(Application.getString(UiString.popupReminderRecord), new ReminderRecordClickListener(this));
				}
			}

			//show the new reminder popup
			owner.uiScreen = new PopupDialog(dlgBuilder.create());
			
			owner.uiScreen.setTitle(Application.getString(UiString.popupReminderTitle));
			owner.uiScreen.setDefaultIcon();
			
			owner.uiScreen.suppress();
			owner.uiScreen.show(true);
			
			//cancel the old schedule timer
			if(owner.timer!=null) {
				owner.timer.cancel();
			}

			//create a new one
			owner.timer = new Timer();
			
			//play automatically unless remote play is entitled and this device is not the active remote play device
			boolean defaultAction = allowsPlay;
			
			if (allowsPlay && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok && (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
					&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0 && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null
					&& HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() ==null
					|| !HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId().equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId()))
			) {
				
				defaultAction = false;
			}

			ExpiryTimerTask playerTimerTask =
				new ExpiryTimerTask(this, defaultAction, scheduleAction, program);
			
			//fire five seconds after the reminder window ends
			long delayBy = (Math.min(
					scheduleEntry.getProgramme().getStartTime()+scheduleEntry.getEndOffset(), 
					scheduleEntry.getProgramme().getEndTime()
				)+5)*1000l-System.currentTimeMillis();
			
			owner.timer.schedule(playerTimerTask, delayBy);
		} else {
			//retry shortly
			owner.changeFuture = owner.reminderExecutor.schedule(owner.changeCheckTask, 2, TimeUnit.SECONDS);
		}
	}

}
