/*
 * MQTT action listener that does nothing on success and, on failure, prints the throwable's stack
 * trace when one is supplied.
 */
package com.lormeno.twintv.data2.handlers;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

final class LoggingMqttCallback implements IMqttActionListener {

    final MqttHandler mqttHandler;

    LoggingMqttCallback(MqttHandler handler) {
    	this.mqttHandler = handler;
    }

    @Override
    public final void onSuccess(IMqttToken token) {
    }

    @Override
    public final void onFailure(IMqttToken token, Throwable e) {
		if(e != null) {
			e.printStackTrace();
		}
    }

}
