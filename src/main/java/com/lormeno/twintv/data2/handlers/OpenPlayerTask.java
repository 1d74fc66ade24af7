/*
 * Shows a popup over the current activity, built from a system message. It uses the message body
 * with its variables resolved against the target device, the title and the default help button.
 * The second flag passed to show is true only when that help button exists.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class OpenPlayerTask implements Runnable {

    final MqttHandler mqttHandler;
    final SystemMessage entry;
    final RemoteDevice device;

    OpenPlayerTask(MqttHandler handler, SystemMessage entry, RemoteDevice device) {
    	mqttHandler = handler;
    	this.entry = entry;
    	this.device = device;
    }

    @Override
    public final void run() {
    	new PopupDialog( AndroidUtility.getCurrentActivity(),
    			VariableParser.resolveVariables(entry.getBody(), device), entry.getTitle(),
    			entry.getDefaultHelpButton(), false).show(true, entry.getDefaultHelpButton() != null);    
    }

}
