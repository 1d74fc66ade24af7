/*
 * Handles the result of an MQTT connect attempt through the shared MqttHandler state. Success
 * resets the backoff, subscribes to three topics, marks the handler connected and publishes "1" on
 * the presence topic. When local play is entitled, it also adds this phone as a remote device.
 * Failure drops the connect token and schedules reconnectTask with a doubling delay unless a
 * disconnect is under way.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Build;

import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.input.InputSetting;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

final class MqttConnectCallback implements IMqttActionListener {

    final MqttHandler mqttHandler;

    MqttConnectCallback(MqttHandler handler) {
    	this.mqttHandler = handler;
    }

    @Override
    public final void onSuccess(IMqttToken token) {
    	mqttHandler.reconnectDelayMillis = mqttHandler.baseReconnectDelay;
    	mqttHandler.subscribe(mqttHandler.householdTopic);
		mqttHandler.subscribe(mqttHandler.deviceTopic);
		mqttHandler.subscribe(mqttHandler.presenceWildcardTopic);
		mqttHandler.connected = true;
		mqttHandler.publish(mqttHandler.presenceTopic, "1", true);
		
		// The checks short-circuit, so isEntitled is called only on an existing first licensing
		// interface.
		if (HandlerRegistry.getInstance().getLicensingInterfaces() != null &&
				HandlerRegistry.getInstance().getLicensingInterfaces().length > 0 && 
				HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null
				&& HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fLocalPlay) == EntitlementResult.ok) {
			final RemoteDevice d = new RemoteDevice(Build.BRAND + " " + Build.MODEL, mqttHandler.deviceId, DeviceType.AndroidMobile);
			if(!mqttHandler.remoteDevices.contains(d)) {
				InputSetting vi = new InputSetting("zw:channel/1", 1.0f, 0, true);
				d.setPlayObject(vi);
				d.setState(PowerState.on);
				mqttHandler.remoteDevices.add(d);
			}
		}
    }

    @Override
    public final void onFailure(IMqttToken token, Throwable e) {
    	if(e != null) {
			e.printStackTrace();
		}
		if(mqttHandler.connectToken != null) {
			mqttHandler.connectToken.setActionCallback(null);
			mqttHandler.connectToken = null;
		}
		// Doubling stops once the delay reaches maxWaitMillis, so it can overshoot: a delay of
		// 40000 with a maximum of 60000 becomes 80000 and then stays there.
		if(mqttHandler.reconnectDelayMillis < mqttHandler.maxWaitMillis) {
			mqttHandler.reconnectDelayMillis = mqttHandler.reconnectDelayMillis * 2;
		}
		// Removing first keeps at most one reconnect pending; handler must already exist, as
		// HandlerInitTask sets it.
		mqttHandler.handler.removeCallbacks(mqttHandler.reconnectTask);
		if(!mqttHandler.disconnecting) {
			mqttHandler.handler.postDelayed(mqttHandler.reconnectTask, mqttHandler.reconnectDelayMillis);
		}
    }

}
