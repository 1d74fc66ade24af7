/*
 * Runnable that starts a connection attempt by calling connect on the MqttHandler it was given.
 */
package com.lormeno.twintv.data2.handlers;

final class ConnectTask implements Runnable {

    final MqttHandler mqttHandler;

    ConnectTask(MqttHandler handler) {
    	this.mqttHandler = handler;
    }

    @Override
    public final void run() {
    	mqttHandler.connect();
    }
}
