/*
 * Creates the MqttHandler's Android Handler, bound to the Looper of whichever thread runs this
 * task, which later receives reconnect posts.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Handler;

final class HandlerInitTask implements Runnable {

    final MqttHandler mqttHandler;

    HandlerInitTask(MqttHandler handler) {
    	this.mqttHandler = handler;
    }

    @Override
    public final void run() {
    	mqttHandler.handler = new Handler();
    }
    
}
