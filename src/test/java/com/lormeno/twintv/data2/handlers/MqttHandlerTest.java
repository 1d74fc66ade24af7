package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.input.InputSetting;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MqttHandlerTest {

    /**
     * J29: the second screen needs the remote control or remote recording feature, which no
     * licensed-features file grants here, so login starts no MQTT. Started by the call that login
     * makes, the handler joins the household on the broker; a set-top box announces itself,
     * describes itself, is asked to play and reports its playback and recordings.
     */
    @Test
    public void secondScreenTalksToTheBoxOverTheBroker() throws Exception {
        Process broker = startBroker();
        MqttClient box = new MqttClient("tcp://127.0.0.1:1883", "box1", new MemoryPersistence());
        try {
            AppDriver driver = new AppDriver();
            driver.startUp();
            assertNull(MqttHandler.getInstance());

            Application app = RuntimeEnvironment.getApplication();
            MqttService service = Robolectric.buildService(MqttService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                    service.onBind(new Intent(app, MqttService.class)));

            Program household = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
            MqttHandler.createInstance(household.getId(), household.getChannel().getId(), household.getSubtitle());
            MqttHandler mqtt = MqttHandler.getInstance();
            mqtt.init();
            assertTrue(driver.pumpUntil(() -> mqtt.connected, 20000));

            BlockingQueue<String> seen = new LinkedBlockingQueue<>();
            box.connect();
            box.subscribe(mqtt.householdTopic + "/#", (topic, message) -> seen.add(topic + " " + new String(message.getPayload())));
            // the app's presence is kept on the broker for devices that join later
            assertEquals(mqtt.presenceTopic + " 1", seen.poll(10, TimeUnit.SECONDS));

            box.publish(mqtt.householdTopic + "/Presence/box1", "1".getBytes(), 1, true);
            assertTrue(driver.pumpUntil(() -> device(mqtt) != null && device(mqtt).getState2() == PowerState.on, 10000));
            RemoteDevice device = device(mqtt);
            box.publish(mqtt.deviceTopic, ("{\"type\":\"Response\",\"action\":\"getDeviceInfo\",\"messageId\":\"m1\",\"from\":\"box1\","
                    + "\"params\":{\"title\":\"Living room\",\"type\":\"HDPVRSTB\",\"minVolume\":0,\"maxVolume\":20}}").getBytes(), 1, false);
            assertTrue(driver.pumpUntil(() -> device.isPending() && "Living room".equals(device.getDisplayName()), 10000));

            seen.clear();
            mqtt.play(device, "zw:channels/ch2");
            String request = seen.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith(mqtt.householdTopic + "/box1 ") && request.contains("\"setPlaybackState\"")
                    && request.contains("zw:channels/ch2"));

            // the box reports what it plays; a repeated message id is not taken twice
            String playing = "{\"type\":\"Notification\",\"notificationType\":\"playbackStateChange\",\"messageId\":\"n1\","
                    + "\"from\":\"box1\",\"params\":{\"contentReference\":\"zw:channels/ch2\",\"position\":30,\"speed\":1}}";
            box.publish(mqtt.householdTopic, playing.getBytes(), 1, false);
            assertTrue(driver.pumpUntil(() -> new InputSetting("zw:channels/ch2", 1, 30, true).equals(device.getPlayObject()), 10000));
            box.publish(mqtt.householdTopic, playing.replace("30", "99").getBytes(), 1, false);
            driver.pump(1000);
            assertEquals(new InputSetting("zw:channels/ch2", 1, 30, true), device.getPlayObject());

            // a recording notification that skips list versions makes the app ask for the full state
            seen.clear();
            box.publish(mqtt.householdTopic, ("{\"type\":\"Notification\",\"notificationType\":\"recordingStateChange\","
                    + "\"messageId\":\"n2\",\"from\":\"box1\",\"params\":{\"recordingListVersion\":5,\"updates\":[]}}").getBytes(), 1, false);
            assertTrue(driver.pumpUntil(() -> seen.stream().anyMatch(
                    m -> m.startsWith(mqtt.householdTopic + "/box1 ") && m.contains("\"Request\"")), 10000));
        } finally {
            if (box.isConnected()) {
                box.disconnect();
            }
            box.close();
            if (MqttHandler.getInstance() != null) {
                MqttHandler.getInstance().disconnect();
            }
            broker.destroy();
            broker.waitFor(5, TimeUnit.SECONDS);
        }
    }

    private static RemoteDevice device(MqttHandler mqtt) {
        for (Object d : mqtt.getRemoteDevices()) {
            if ("box1".equals(((RemoteDevice) d).getId())) {
                return (RemoteDevice) d;
            }
        }
        return null;
    }

    /** Debian's mosquitto on 127.0.0.1:1883 (.ci/run installs it). */
    private static Process startBroker() throws Exception {
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.writeString(conf.toPath(), "listener 1883 127.0.0.1\nallow_anonymous true\n");
        Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", 1883)) {
                return broker;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        broker.destroy();
        throw new IllegalStateException("mosquitto did not start");
    }
}
