package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.input.InputSetting;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttHandlerTest {

    /**
     * With remote recordings and remote play licensed, login starts the second screen: it
     * joins the broker, lists the household's box that is on, answers its question, asks it to
     * play and follows what it plays; a listener of the household's devices hears the box coming
     * on as a change (on) and going off as a removal. It stops at hidden blanks: the household's
     * id (so the topic is "/null"), and the head of the request that asks the box to describe itself
     * (MqttHandler.getDeviceInfo: "" + messageId), so the box's recorder stays unknown and its
     * recording notifications are not taken.
     */
    @Test
    public void afterLoginTheSecondScreenTalksToTheHouseholdsBox() throws Exception {
        Process broker = startBroker();
        MqttClient box = new MqttClient("tcp://127.0.0.1:1883", "STB-0001", new MemoryPersistence());
        try {
            AppDriver app = new AppDriver();
            app.server.grantFeature("fRemotePVR", "fRemotePlay");
            app.startUp();
            MqttHandler mqtt = MqttHandler.getInstance();
            assertTrue(app.pumpUntil(() -> mqtt.connected, 20000));
            // the household's id is read under a hidden key (IViewHandler, props.getProperty("")),
            // so the app joins the broker under no household: a box on the household's own id
            // never meets it. The box here joins the topic the app uses.
            String household = mqtt.householdTopic;
            assertEquals("/null", household);

            BlockingQueue<String> seen = new LinkedBlockingQueue<>();
            box.connect();
            box.subscribe(household + "/#", (topic, message) -> seen.add(topic + " " + new String(message.getPayload())));
            // the app's presence is kept on the broker for devices that join later
            assertEquals(mqtt.presenceTopic + " 1", seen.poll(10, TimeUnit.SECONDS));
            // a listener of the household's devices
            BlockingQueue<String> heard = new LinkedBlockingQueue<>();
            CastDeviceListener listener = new CastDeviceListener() {
                public void onDeviceAdded(RemoteDevice d) { heard.add("added " + d.getId()); }
                public void onDeviceRemoved(RemoteDevice d) { heard.add("removed " + d.getId() + " " + d.getPowerState()); }
                public void onDeviceChanged(RemoteDevice d) { heard.add("changed " + d.getId() + " " + d.getPowerState()); }
            };
            mqtt.addListener(listener);
            // the household's box comes on: the app lists it under the name the household gives it,
            // and its listener hears of it as a change, with the box on
            box.publish(household + "/Presence/STB-0001", "1".getBytes(), 1, true);
            assertTrue(app.pumpUntil(() -> device(mqtt) != null && device(mqtt).getPowerState() == PowerState.on, 10000));
            RemoteDevice device = device(mqtt);
            assertEquals("Living room", device.getDisplayName());
            assertTrue(app.pumpUntil(() -> !heard.isEmpty(), 5000));
            assertEquals("changed STB-0001 on", heard.poll());

            // the box asks the app what it is
            box.publish(mqtt.deviceTopic, "{\"type\":\"Request\",\"action\":\"getDeviceInfo\",\"messageId\":\"q1\",\"from\":\"STB-0001\"}"
                    .getBytes(), 1, false);
            JSONObject answer = new JSONObject(next(app, seen, household + "/STB-0001"));
            assertEquals("AndroidMobile", answer.getJSONObject("params").getString("type"));

            // the device calls of the handler, as a device's load and play make them of the RPC
            // interface (twintv.cfg names SnmpHandler there, so no screen reaches these): asking the
            // box what it is stops at the request's hidden head, it begins at its message id
            mqtt.load(device);
            String describe = next(app, seen, household + "/STB-0001");
            assertTrue(describe, describe.matches("(?s)[0-9a-f-]{36}\",.*"));

            mqtt.play(device, "zw:channels/ch2");
            JSONObject play = new JSONObject(next(app, seen, household + "/STB-0001"));
            assertEquals("setPlaybackState", play.getString("action"));
            assertEquals("zw:channels/ch2", play.getJSONObject("params").getString("contentReference"));

            // the box reports what it plays; a repeated message id is not taken twice
            String playing = "{\"type\":\"Notification\",\"notificationType\":\"playbackStateChange\",\"messageId\":\"n1\","
                    + "\"from\":\"STB-0001\",\"params\":{\"contentReference\":\"zw:channels/ch2\",\"position\":30,\"speed\":1}}";
            box.publish(household, playing.getBytes(), 1, false);
            assertTrue(app.pumpUntil(() -> new InputSetting("zw:channels/ch2", 1, 30, true).equals(device.getPlayObject()), 10000));
            box.publish(household, playing.replace("30", "99").getBytes(), 1, false);
            app.pump(1000);
            assertEquals(new InputSetting("zw:channels/ch2", 1, 30, true), device.getPlayObject());
            assertTrue(device.getPlayObject().isEnabled());

            // a recording notification finds no recorder: the box's description never came
            seen.clear();
            box.publish(household, ("{\"type\":\"Notification\",\"notificationType\":\"recordingStateChange\",\"messageId\":\"n2\","
                    + "\"from\":\"STB-0001\",\"params\":{\"recordingListVersion\":5,\"freeDiskSpace\":90,\"updates\":[]}}").getBytes(), 1, false);
            app.pump(1000);
            assertNull(device.getRecordingDevice());
            assertTrue(seen.stream().noneMatch(m -> m.startsWith(household + "/STB-0001 ")));

            // the box goes off: its listener hears of it as a removal (what it heard of the box
            // meanwhile, what it plays, is left aside)
            heard.clear();
            box.publish(household + "/Presence/STB-0001", "0".getBytes(), 1, true);
            assertTrue(app.pumpUntil(() -> !heard.isEmpty(), 10000));
            assertEquals("removed STB-0001 off", heard.poll());
            mqtt.removeListener(listener);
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

    /** The payload of the next message seen on topic, running the app up to 10 s for it. */
    private static String next(AppDriver app, BlockingQueue<String> seen, String topic) {
        String[] found = new String[1];
        app.pumpUntil(() -> {
            for (String m; found[0] == null && (m = seen.poll()) != null; ) {
                found[0] = m.startsWith(topic + " ") ? m.substring(topic.length() + 1) : null;
            }
            return found[0] != null;
        }, 10000);
        assertNotNull("nothing on " + topic, found[0]);
        return found[0];
    }

    private static RemoteDevice device(MqttHandler mqtt) {
        for (Object d : mqtt.getRemoteDevices()) {
            if ("STB-0001".equals(((RemoteDevice) d).getId())) {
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
