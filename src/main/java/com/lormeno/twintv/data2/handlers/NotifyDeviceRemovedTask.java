/*
 * Delivers a device-removed event to each live CastDeviceListener of the MqttHandler, iterating
 * the weak-reference list under MqttHandler.lock.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.content.RemoteDevice;

import java.lang.ref.WeakReference;

final class NotifyDeviceRemovedTask implements Runnable {

    final MqttHandler mqttHandler;
    final RemoteDevice device;

    NotifyDeviceRemovedTask(MqttHandler handler, RemoteDevice device) {
    	mqttHandler = handler;
    	this.device = device;
    }

    @Override
    public final void run() {
    	synchronized(MqttHandler.lock) {
    		for(WeakReference<CastDeviceListener> ref: mqttHandler.listeners) {
    			final CastDeviceListener listener = (CastDeviceListener) ref.get();
    			// Cleared references are skipped, and the lock stays held through every callback.
    			if(listener != null)
    				listener.onDeviceRemoved(device);
    		}
    	}    
    }

}
