/*
 * Connects this device to an MQTT broker for one household and uses the connection both to learn
 * which other devices of the household are online and to drive them with JSON requests for
 * playback, remote keys, text input and recordings. Presence payloads on
 * /<household>/Presence/<id> topics build the shared remoteDevices list, while every other payload
 * is parsed as JSON, checked against the last 128 message ids, and then answered or routed by
 * type, action or notificationType to a handle method that updates the matching RemoteDevice and
 * its recording device. Outgoing requests are built as JSON text and published to the target's
 * /<household>/<id> topic through publish. createInstance must run before getInstance returns
 * anything, and connect must have created the static client before subscribe, unsubscribe or
 * publish are called. A lost connection that disconnect did not start is retried by posting
 * reconnectTask on the main-looper handler that the constructor sets up.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.RemoteControlManager;
import com.lormeno.twintv.data2.api.RemoteKey;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.RepeatMode;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.content.input.InputSetting;
import com.lormeno.twintv.data2.content.input.Selection;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.ui2.popups.RecordingConflictDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as the cast device manager, the remote control manager and the Paho message
 * callback. connectionLost, messageArrived and deliveryComplete are called by the client after
 * connect registers this object with setCallback.
 */
public class MqttHandler implements CastDeviceManager, RemoteControlManager, MqttCallback
{
    /**
     * Process-wide instance, set by the first createInstance call; until then getInstance returns
     * null.
     */
    static MqttHandler instance = null;

    private String householdId;
    /**
     * Static, so one client serves the whole process. connect creates it on first use and
     * registers the callback only at that moment, so later connect calls reuse the same client and
     * callback.
     */
    private static MqttAndroidClient mqttClient;
    /**
     * Fixed for the life of the object; it is the MQTT client id, the last segment of this
     * device's topics, and the prefix of the "from" field in every outgoing request.
     */
    final String deviceId;
    /**
     * Sent as the MQTT password on each connect; updateThirdPartyToken replaces it, and the new
     * value is used from the next connect on.
     */
    private String thirdPartyToken;
    /**
     * Token of the most recent connect attempt. connectionLost detaches its callback and clears
     * it, so a result for a connect attempt that has already failed no longer reaches
     * connectListener.
     */
    IMqttToken connectToken;
    /**
     * Bound to the main looper, but assigned from a runnable that the constructor posts to the UI
     * thread, so it can still be null just after construction; connectionLost relies on it being
     * set.
     */
    Handler handler;
    /**
     * Peers learned from presence messages, wrapped as a synchronized list because MQTT callbacks,
     * notify threads and UI callers all read it. disconnect replaces it with a new empty list
     * rather than clearing it.
     */
    List remoteDevices;
    /**
     * FIFO of recently seen messageId values used to drop repeated deliveries; messageArrived
     * trims it to 128 entries.
     */
    private Queue receivedMessageIds;
    /**
     * Attached as the action callback to every subscribe and unsubscribe token.
     */
    private IMqttActionListener subscribeListener;
    /**
     * Attached as the action callback to every connect token.
     */
    private IMqttActionListener connectListener;
    /**
     * Holds the broker URL from the session profile and is passed to MqttAndroidClient as its
     * server URI.
     */
    private String userId;
    /**
     * Topics derived from householdId and deviceId. For household "h1" and device "d7" they are
     * "/h1/Presence/d7", "/h1", "/h1/d7" and "/h1/Presence/+", where the MQTT wildcard "+" matches
     * one topic level, so the last one covers the presence of every device in the household.
     */
    public String presenceTopic;
    public String householdTopic;
    public String deviceTopic;
    public String presenceWildcardTopic;
    /**
     * True from disconnect until the next connect; while set, connectionLost does not schedule a
     * reconnect.
     */
    boolean disconnecting;
    boolean connected;
    /**
     * The conflict dialog currently on screen, if any; it is dismissed before a new one is built,
     * so this handler keeps at most one open.
     */
    RecordingConflictDialog conflictDialog;

    /**
     * Remembers, for each getRecordingDetails request, the recording id under the request's
     * messageId; each entry is stored with a 10000 ms lifetime.
     */
    private ExpiringCache requestTracker = new ExpiringCache();

    /**
     * Selections made by callers through the setters below; this class only stores and returns
     * them.
     */
    private RemoteDevice activeDevice;
    private RemoteDevice activeRemotePlayDevice;

    /**
     * Static monitor that guards every change to listeners.
     */
    static final Object lock;
    /**
     * Listeners are held through weak references, so registering does not keep a listener alive;
     * cleared references are pruned on each addListener.
     */
    Set<WeakReference<CastDeviceListener>> listeners;
    
    /**
     * Delay used by connectionLost before the reconnect task runs. The constructor and
     * updateHouseholdId reset it to baseReconnectDelay, 2000 ms.
     */
    long reconnectDelayMillis = 2000L;
    int baseReconnectDelay = 2000;
    int maxWaitMillis = 250000;
    
    static 
    {
        lock = new Object();
    }
    
    /**
     * Synchronized on the class so that two concurrent callers cannot both construct an instance.
     * Later calls only swap the household id and token on the existing instance, ignore the
     * deviceId argument and do not reconnect, so the new credentials apply from the next connect.
     */
    public static synchronized void createInstance(final String householdId, final String deviceId, final String thirdPartyToken) {
        if (MqttHandler.instance == null) {
            MqttHandler.instance = new MqttHandler(householdId, deviceId, thirdPartyToken);
        }
        else {
            MqttHandler.instance.updateHouseholdId(householdId);
            MqttHandler.instance.updateThirdPartyToken(thirdPartyToken);
        }
    }
    
    /**
     * Returns null until createInstance has run.
     */
    public static synchronized MqttHandler getInstance() {
        return MqttHandler.instance;
    }
    
    /**
     * Needs a session profile and a current activity to exist; the topics are computed here, but
     * the network connection is not opened until init or connect is called.
     */
    public MqttHandler(final String householdId, final String deviceId, final String thirdPartyToken) {
        this.subscribeListener = new LoggingMqttCallback(this);
        this.connectListener = new MqttConnectCallback(this);
        // The broker URL is read once, here, so a profile change after construction does not move
        // the client to a different broker.
        this.userId = SessionData.getInstance().getProfile().getMqttBrokerUrl();
        this.connectToken = null;

        this.disconnecting = false;
        this.connected = false;
        this.householdId = householdId;
        this.thirdPartyToken = thirdPartyToken;
        this.deviceId = deviceId;
        this.remoteDevices = Collections.synchronizedList(new ArrayList<RemoteDevice>());
        this.receivedMessageIds = new LinkedList();
        // Starts the reconnect backoff at its base value of 2000 ms.
        this.reconnectDelayMillis = this.baseReconnectDelay;
        this.presenceTopic = "/" + householdId + "/Presence/" + deviceId;
        this.householdTopic = "/" + householdId;
        this.deviceTopic = "/" + householdId + "/" + deviceId;
        this.presenceWildcardTopic = "/" + householdId + "/Presence/+";
        this.listeners = new HashSet();

        // Initialize handler from mainThread
        AndroidUtility.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps an existing handler if one was already assigned before this runnable ran.
                if (handler == null) {
                    handler = new Handler(AndroidUtility.getAppContext().getMainLooper());
                }
            }
        });
    }
    
    /**
     * Entry point after createInstance; it only opens the connection.
     */
    public void init() {
        this.connect();
    }
    
    /**
     * One shared Runnable, so connectionLost can cancel a pending reconnect with removeCallbacks
     * before posting a new one.
     */
    Runnable reconnectTask = new ConnectTask(this);
    
    /**
     * Creates the static client on first use, then starts an asynchronous connect whose result
     * goes to connectListener. Precondition: thirdPartyToken is non-null, because toCharArray is
     * called on it. Failures are only printed; nothing here retries a connect that throws.
     */
    public void connect() {
        if (MqttHandler.mqttClient == null) {
            (MqttHandler.mqttClient = new MqttAndroidClient(AndroidUtility.getAppContext(), userId, this.deviceId)).setCallback(this);
        }
        final MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(this.householdId);
        options.setPassword(this.thirdPartyToken.toCharArray());
        // With a clean session the broker keeps no subscriptions from earlier sessions, so topics
        // must be subscribed again after every successful connect.
        options.setCleanSession(true);
        // Registers a retained last will of "0" at QoS 1 on this device's presence topic. If the
        // connection drops without a normal disconnect, the broker publishes it, and peers running
        // messageArrived mark this device off.
        options.setWill(this.presenceTopic, "0".getBytes(), 1, true);
        try {
            // Cleared before connecting, so a loss of this new connection triggers the reconnect
            // path in connectionLost.
            this.disconnecting = false;
            (this.connectToken = MqttHandler.mqttClient.connect(options)).setActionCallback(this.connectListener);
        }
        catch (MqttException e) {
            e.printStackTrace();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    
    @Override
    public void disconnect() {
        try {
            this.disconnecting = true;
            this.remoteDevices = Collections.synchronizedList(new ArrayList<RemoteDevice>());
            // Skips the disconnect call when the client was never created or is not currently
            // connected.
            if (MqttHandler.mqttClient != null && MqttHandler.mqttClient.isConnected()) {
                MqttHandler.mqttClient.disconnect();
            }
        }
        catch (MqttException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Subscribes at QoS 1. Precondition: connect has already run, since mqttClient is static and
     * is null before that. Failures are printed and not retried.
     */
    public void subscribe(final String topic) {
        try {
            MqttHandler.mqttClient.subscribe(topic, 1).setActionCallback(this.subscribeListener);
        }
        catch (MqttException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same precondition as subscribe; the result is reported to subscribeListener.
     */
    public void unsubscribe(final String topic) {
        try {
            MqttHandler.mqttClient.unsubscribe(topic).setActionCallback(this.subscribeListener);
        }
        catch (MqttException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends msg encoded as UTF-8 with the library's default QoS. Every caller in this class passes
     * retained = false, so only the connect will leaves a retained message on the broker.
     * Exceptions are printed and the message is dropped.
     */
    public void publish(final String topic, final String msg, final boolean retained) {
        new StringBuilder().append("Mqtt Broker publish message ").append(topic).append(" , ").append(msg).toString();
        try {
            final byte[] encodedPayload = msg.getBytes("UTF-8");
            final MqttMessage message = new MqttMessage(encodedPayload);
            message.setRetained(retained);
            MqttHandler.mqttClient.publish(topic, message);
        }
        catch (UnsupportedEncodingException | MqttException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recomputes every derived topic for the new household and resets the backoff delay. The
     * method itself neither unsubscribes from the old topics nor reconnects.
     */
    public void updateHouseholdId(final String newId) {
        this.householdId = newId;
        this.presenceTopic = "/" + newId + "/Presence/" + this.deviceId;
        this.householdTopic = "/" + newId;
        this.deviceTopic = "/" + newId + "/" + this.deviceId;
        this.presenceWildcardTopic = "/" + newId + "/Presence/+";
        this.reconnectDelayMillis = this.baseReconnectDelay;
    }
    
    /**
     * Takes effect on the next connect, which reads the field when it builds the connect options.
     */
    public void updateThirdPartyToken(final String newToken) {
        this.thirdPartyToken = newToken;
    }
    
    @Override
    public void connectionLost(final Throwable cause) {
        this.handler.removeCallbacks(this.reconnectTask);
        if (!this.disconnecting) {
            if (this.connectToken != null) {
                this.connectToken.setActionCallback(null);
                this.connectToken = null;
            }
            this.handler.postDelayed(this.reconnectTask, this.reconnectDelayMillis);
        }
    }
    
    @Override
    public void messageArrived(final String topic, final MqttMessage message) throws JSONException {
        // Decoded with the platform default charset.
        final String action_message = new String(message.getPayload());
        new StringBuilder().append("Mqtt Broker action message arrived ").append(topic).append(" , ").append(action_message).toString();

        RemoteDevice foundDevice = null;
        int i = 0;
        // Household model taken from the first household interface in the registry; the presence
        // branch uses it to look up names and device types.
        final Program household = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();

        if (topic.contains("Presence")) {
            // The sender id is the last topic segment, so "/h1/Presence/d9" gives "d9".
            final String senderId = topic.substring(topic.lastIndexOf("/") + 1);
            // Ignores the presence message when the sender id equals the id of
            // getHousehold().getChannel().
            if (!senderId.equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId())) {
                // Linear search that stops at the first device with a matching id.
                while (i < this.remoteDevices.size() && foundDevice == null) {
                    if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(senderId)) {
                        foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                    }
                    ++i;
                }
                // For a sender not yet known, looks it up by id in household.getGenres() to take
                // its display name and device type. The loop does not break, so the last match
                // wins; with no match, the sender id serves as both name and id and the type stays
                // null.
                if (foundDevice == null) {
                    int j = 0;
                    while (household.getGenres() != null && j < household.getGenres().size()) {
                        if (senderId.equals(((Device) household.getGenres().get(j)).getId())) {
                            foundDevice = new RemoteDevice(((RemoteDevice) household.getGenres().get(j)).getDisplayName(), senderId, ((Device) household.getGenres().get(j)).getDeviceType());
                        }
                        ++j;
                    }
                    if (foundDevice == null) {
                        foundDevice = new RemoteDevice(senderId, senderId, null);
                    }
                    // Payload "1" means on, and anything else, including the "0" of a last will,
                    // means off.
                    foundDevice.setState(action_message.equals("1") ? PowerState.on : PowerState.off);
                    this.remoteDevices.add(foundDevice);
                }
                else {
                    foundDevice.setState(action_message.equals("1") ? PowerState.on : PowerState.off);
                }
                // Each presence message starts a new thread: off goes to NotifyDeviceRemovedTask
                // and on goes to NotifyDeviceChangedTask. The device stays in remoteDevices in
                // both cases, with only its state changed.
                if (!action_message.equals("1")) {
                    new Thread(new NotifyDeviceRemovedTask(this, foundDevice)).start();
                } else {
                    new Thread(new NotifyDeviceChangedTask(this, foundDevice)).start();
                }
                // Hands the registry a snapshot array of the current list after every presence
                // change.
                HandlerRegistry.getInstance().setDevices(this.remoteDevices.toArray());

                // Devices that already carry recording settings also trigger a
                // ContentChangedNotification, so views built from recording content refresh.
                if (foundDevice.getRecordingDevice() != null && foundDevice.getRecordingDevice().getSettings() != null) {
                    NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
                }
            }
        }
        else {
            // Non-presence payloads must be JSON objects with a messageId; a payload that fails to
            // parse throws out of this method.
            final JSONObject message_json = new JSONObject(action_message);
            final String id = message_json.getString("messageId");
            // Drops messages whose id was seen recently. After a new id is added the queue is
            // trimmed from the head, so the 129th distinct id evicts the oldest one, and contains
            // scans at most 128 entries.
            if (!this.receivedMessageIds.contains(id)) {
                this.receivedMessageIds.add(id);
                // keep only the most recent message ids for duplicate detection
                while (this.receivedMessageIds.size() > 128) {
                    this.receivedMessageIds.remove();
                }
                // A topic counts as addressed to this device when it contains deviceId anywhere as
                // a substring.
                if (topic.contains(this.deviceId)) {
                    // Responses are dispatched in a fixed order. getDeviceInfo and
                    // getRecordingDetails match the action field exactly, recording and playback
                    // state are found by substring anywhere in the raw payload, and set actions go
                    // to handleErrorResponse only when the payload contains errorCode. An earlier
                    // test can therefore claim a message that a later one would also match.
                    if (message_json.getString("type").equals("Response")) {
                        if (message_json.getString("action").equals("getDeviceInfo")) {
                            this.handleDeviceInfo(message_json);
                        } else if (action_message.contains("getRecordingState")) {
                            this.handleRecordingState(message_json);
                        } else if (action_message.contains("getPlaybackState")) {
                            this.handlePlaybackState(message_json);
                        } else if (message_json.getString("action").equals("getRecordingDetails")) {
                            this.handleRecordingDetails(message_json);
                        } else if (message_json.getString("action").startsWith("set") && action_message.contains("errorCode")) {
                            this.handleErrorResponse(message_json);
                        }
                    } else if (message_json.getString("type").equals("Request") && message_json.getString("action").equals("getDeviceInfo")) {
                        final String fromId = message_json.getString("from");
                        // The requester's id becomes the last level of the reply topic, so ids
                        // containing the MQTT level separator or either wildcard character are
                        // refused rather than published to.
                        if (fromId.indexOf('/') >= 0 || fromId.indexOf('+') >= 0 || fromId.indexOf('#') >= 0) {
                            return;
                        }
                        // Stream type 3 is the value of AudioManager.STREAM_MUSIC; its maximum is
                        // reported as maxVolume, with minVolume fixed at 0.
                        final AudioManager audio = (AudioManager)AndroidUtility.getCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
                        final int maxVolume = audio.getStreamMaxVolume(3);
                        // The reply echoes the request's messageId, so the requester can pair it
                        // with its request. messageId and from are escaped through
                        // JSONObject.quote, so characters in them cannot break the JSON.
                        final String msg = "{\n " +
                                "\"protocolVersion\": \"1.00\",\n " +
                                "\"action\": \"getDeviceInfo\",\n " +
                                "\"type\": \"Response\",\n " +
                                "\"params\": {\n  " +
                                "\"title\": \"" + Build.BRAND + " " +  Build.MODEL + "" + this.deviceId + "\",\n  " +
                                "\"minVolume\": 0,\n  " +
                                "\"maxVolume\": " + maxVolume + ",\n " +
                                "\"streamflags\": 8,\n " +
                                "\"type\": \"" + DeviceType.AndroidMobile.toString() + "\"\n " +
                                "},\n " +
                                "\"messageId\": " + JSONObject.quote(id) + ",\n " +
                                "\"from\": " + JSONObject.quote(this.deviceId + "" + fromId) + "\n" +
                                "}\n";
                        // Sent, not retained, to the requester's device topic
                        // "/<household>/<fromId>".
                        this.publish("/" + this.householdId + "/" + fromId, msg, false);
                    }
                }
                else if (message_json.getString("type").equals("Notification")) {
                    if (message_json.getString("notificationType").equals("recordingStateChange")) {
                        this.handleRecordingChange(message_json);
                    }
                    if (message_json.getString("notificationType").equals("playbackStateChange")) {
                        this.handlePlaybackChange(message_json);
                    }
                }
            }
        }
    }
    
    @Override
    public void deliveryComplete(final IMqttDeliveryToken token) {
    }
    
    @Override
    public List getRemoteDevices() {
        return new ArrayList(this.remoteDevices);
    }
    
    /**
     * start, stop and scan do nothing here; devices are found through presence messages once the
     * client is connected and subscribed.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void scan() {

    }
    
    @Override
    public void setActiveDevice(final RemoteDevice device) {
        this.activeDevice = device;
    }
    
    @Override
    public void setActiveRemotePlayDevice(final RemoteDevice device) {
        this.activeRemotePlayDevice = device;
    }
    
    public RemoteDevice getActiveDevice() {
        return this.activeDevice;
    }
    
    @Override
    public RemoteDevice getActiveRemotePlayDevice() {
        return this.activeRemotePlayDevice;
    }

    @Override
    public void addListener(final CastDeviceListener listener) {
        synchronized (MqttHandler.lock) {
            final Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                if (((WeakReference)iterator.next()).get() == null) {
                    iterator.remove();
                }
            }
            this.listeners.add(new WeakReference(listener));
        }
    }
    
    @Override
    public void removeListener(final CastDeviceListener listener) {
        synchronized (MqttHandler.lock) {
            final Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                if (listener.equals(((WeakReference)iterator.next()).get())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
    
    /**
     * Starts a new thread per call, so the device-found notification runs off the caller's thread.
     */
    public void notifyChangedDevice(final RemoteDevice device) {
        new Thread(new NotifyDeviceFoundTask(this, device)).start();
    }
    
    /**
     * Counts devices that are not off, have a known device type and report isPending; devices
     * learned only from presence, whose type is null, are never counted.
     */
    public int getNumberOfActiveDevices() {
        int count = 0;
        if (this.remoteDevices.size() > 0) {
            for (int i = 0; i < this.remoteDevices.size(); ++i) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getPowerState() != PowerState.off) {
                    if (((RemoteDevice) this.remoteDevices.get(i)).getDeviceType() != null) {
                        if (((RemoteDevice) this.remoteDevices.get(i)).isPending()) {
                            ++count;
                        }
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void add(final RemoteDevice backend, final Recording recording) {
        if (recording.getEvent().getChannel() != null) {
            this.createRecording(backend, recording.getEvent().getChannel().getId() + "/events/" + recording.getEvent().getId());
        }
        else {
            this.createRecording(backend, recording);
        }
    }
    
    @Override
    public void add(final RemoteDevice backend, final RecordingSchedule recording) {
        if (recording.getId() != null) {
            this.createSeriesRecordingConfig(backend, recording.getId(), recording.getStart());
        }
    }
    
    /**
     * These interface methods each delegate to the matching request builder below.
     */
    @Override
    public void remove(final RemoteDevice backend, final Recording recording) {
        this.deleteRecording(backend, recording);
    }
    
    @Override
    public void remove(final RemoteDevice backend, final RecordingSchedule recording) {
        this.deleteSeriesRecordingConfig(backend, recording.getId());
    }

    @Override
    public void stop(final RemoteDevice backend, final Recording recording) {
        this.stopRecording(backend, recording);
    }

    @Override
    public void update(final RemoteDevice backend, final Recording recording) {
        this.updateRecording(backend, recording);
    }


    @Override
    public void load(final RemoteDevice backend, final Recording recording) {
        this.getRecordingDetails(backend, recording.getId());
    }

    @Override
    public void load(final RemoteDevice backend) {
        if (backend.getId().equals(this.deviceId)) {
            // Never sends requests to this device itself.
            return;
        }
        if (!backend.isPending()) {
            this.getDeviceInfo(backend);
        }
        else {
            if (backend.getRecordingDevice().getSettings() != null) {
                // The device is registered as the recording device whenever it has settings, even
                // when the entitlement check below fails.
                HandlerRegistry.getInstance().setRecordingDevice(backend);
                if (HandlerRegistry.getInstance().getLicensingInterfaces()[0]
                        .isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok
                        && backend.getDeviceType() != DeviceType.AndroidMobile
                        && backend.getDeviceType() != DeviceType.iOSMobile) {
                    this.getRecordingState(backend, true);
                }
            }
            if (HandlerRegistry.getInstance().getLicensingInterfaces()[0]
                    .isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok
                    && backend.getDeviceType() != DeviceType.AndroidMobile
                    && backend.getDeviceType() != DeviceType.iOSMobile) {
                this.getPlaybackState(backend);
            }
        }
    }
    
    @Override
    public void play(final RemoteDevice device, final String uniqueID) {
        new StringBuilder().append("Mqtt Broker setPlaybackState ").append(device.getLabel()).append(", contentRef: ").append(uniqueID).toString();

        // A fresh random UUID per request, so a receiver filtering repeated message ids treats
        // each request as new.
        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                "\"protocolVersion\": \"1.00\",\n " +
                "\"action\": \"setPlaybackState\",\n " +
                "\"params\": {\"contentReference\":\"" + uniqueID + "\"},\n " +
                "\"type\": \"Request\",\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" + device.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + device.getId(), msg, false);
    }
    
    @Override
    public void sendKey(final RemoteDevice backend, final RemoteKey keyCode) {
        new StringBuilder().append("Mqtt Broker send key ").append(keyCode.name()).toString();

        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + keyCode.name() + "\"},\n" +
                " \"type\": \"Request\",\n" +
                " \"messageId\": \"" + messageId + "\",\n" +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    @Override
    public void sendTextInput(final RemoteDevice device, final String content) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                "\"protocolVersion\": \"1.00\",\n " +
                "\"action\": \"sendRemoteControlString\",\n " +
                "\"type\": \"Request\",\n " +
                "\"params\": {\"string\": " + JSONObject.quote(content) + "},\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" +  device.getId() + "\"\n}\n";
        this.publish("/" + this.householdId + "/" + device.getId(), msg, false);
    }
    
    /**
     * The reply from the device is handled by handleDeviceInfo, which fills in name, volume range,
     * type and recording capabilities.
     */
    public void getDeviceInfo(final RemoteDevice backend) {
        new StringBuilder().append("Mqtt Broker getDeviceInfo ").append(backend.getId()).toString();

        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + messageId + "\",\n" +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * The reply is handled by handlePlaybackState.
     */
    public void getPlaybackState(final RemoteDevice backend) {
        new StringBuilder().append("Mqtt Broker getPlaybackState ").append(backend.getId()).toString();

        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + messageId + "\",\n" +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * Called from load and also from handleRecordingChange when a version gap shows that updates
     * were missed. The reply is handled by handleRecordingState, which rebuilds the device's
     * recordings.
     */
    public void getRecordingState(final RemoteDevice backend, final boolean updatedOnly) {
        new StringBuilder().append("Mqtt Broker getRecordingState ").append(backend.getLabel()).append(", includeRecordings: ").append(updatedOnly).toString();

        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + updatedOnly + "\"},\n" +
                " \"type\": \"Request\",\n" +
                " \"messageId\": \"" + messageId + "\",\n" +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * Records the request in requestTracker for 10000 ms before publishing, so the entry exists by
     * the time a reply can arrive.
     */
    public void getRecordingDetails(final RemoteDevice backend, final String recordingId) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                "\"protocolVersion\": \"1.00\",\n " +
                "\"action\": \"getRecordingDetails\",\n " +
                "\"params\": {\"id\": \"" + recordingId + "\"},\n " +
                "\"type\": \"Request\",\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.requestTracker.put(messageId, recordingId, 10000L);

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * An event-based recording named only by its event reference; the receiving device resolves
     * the rest.
     */
    public void createRecording(final RemoteDevice backend, final String eventId) {
        new StringBuilder().append("Mqtt Broker create recording on ").append(backend.getLabel()).append(", event: ").append(eventId).toString();

        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                "\"protocolVersion\": \"1.00\",\n " +
                "\"action\": \"createRecording\",\n " +
                "\"params\":\n{\n" +
                "\"recordingType\": \"Event\",\n" +
                "\"eventId\": \"" + eventId + "\"\n" +
                "},\n " +
                "\"type\": \"Request\",\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * beginAt is sent as a quoted string value.
     */
    public void createSeriesRecordingConfig(final RemoteDevice backend, final String contentReference, final int beginAt) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                "\"protocolVersion\": \"1.00\",\n " +
                "\"action\": \"createSeriesRecordingConfig\",\n " +
                "\"params\":\n{\n" +
                "\"recordingType\": \"Event\",\n" +
                "\"contentReference\": \"" + contentReference + "\",\n" +
                "\"start\": \"" + beginAt + "\"},\n " +
                "\"type\": \"Request\",\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * A recording built from the recording's own fields. A frequency is added whenever an
     * alternative schedule exists, and seriesEnd only when it repeats. For example, an alternative
     * with repeatMode once sends frequency "once", no seriesEnd, and deleteProtected taken from
     * selected. A repeating alternative takes deleteProtected from isEnabled instead. The title is
     * escaped with JSONObject.quote.
     */
    public void createRecording(final RemoteDevice backend, final Recording event) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                "\"protocolVersion\": \"1.00\",\n " +
                "\"action\": \"createRecording\",\n " +
                "\"params\":\n{\n" +
                "\"recordingType\": \"" + event.getRecordingType().toString() + "\",\n" +
                "\"channelId\": \"" + event.getEvent().getChannel().getId() + "\",\n" +
                "\"recordingStart\": \"" + event.getEvent().getStartTime() + "\",\n" +
                "\"recordingEnd\": \"" + event.getEvent().getEndTime() + "\",\n"

                + ((event.alternative != null) ? ("\"frequency\": \"" + event.alternative.repeatMode.name() + "\",\n"): "")
                + ((event.alternative != null && event.alternative.repeatMode != RepeatMode.once) ? ("\"seriesEnd\": \"" + event.alternative.getEnd() + "\",\n"): "")


                + "\"title\": " +  JSONObject.quote(event.getEvent().getTitle()) + ",\n"
                + "\"deleteProtected\": \"" + (((event.alternative != null && event.alternative.repeatMode != RepeatMode.once )) ? (event.alternative.isEnabled()) : (event.selected)) + "\"\n"
                + "},\n " +
                "\"type\": \"Request\",\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * Sends the recording's before and after margins, its escaped title and deleteProtected taken
     * from selected.
     */
    public void updateRecording(final RemoteDevice backend, final Recording recording) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + recording.getId() + "\",\"requestedBeforeTime\": \"" + recording.getMarginBefore() + "\",\n" +
                "\"requestedAfterTime\": \"" + recording.getMarginAfter() + "\",\n" +
                "\"title\": " + JSONObject.quote(recording.getEvent().getTitle()) + ",\n" +
                "\"deleteProtected\": \"" + recording.selected + "\"\n" +
                "},\n " +
                "\"type\": \"Request\",\n " +
                "\"messageId\": \"" + messageId + "\",\n " +
                "\"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * Identifies the recording to the target only by its id.
     */
    public void deleteRecording(final RemoteDevice backend, final Recording recording) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + recording.getId() + "\"},\n " +
                " \"type\": \"Request\",\n " +
                " \"messageId\": \"" + messageId + "\",\n " +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * Same message shape as deleteRecording, carrying only the recording id.
     */
    public void stopRecording(final RemoteDevice backend, final Recording recording) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "" + recording.getId() + "\"},\n " +
                " \"type\": \"Request\",\n " +
                " \"messageId\": \"" + messageId + "\",\n " +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }
    
    /**
     * Identifies the series configuration to delete by its id.
     */
    public void deleteSeriesRecordingConfig(final RemoteDevice backend, final String seriesId) {
        final String messageId = UUID.randomUUID().toString();
        final String msg = "{\n " +
                " \"protocolVersion\": \"1.00\",\n " +
                " \"action\": \"deleteSeriesRecordingConfig\",\n " +
                " \"params\": {\"id\": \"" + seriesId + "\"},\n " +
                " \"type\": \"Request\",\n " +
                " \"messageId\": \"" + messageId + "\",\n " +
                " \"from\": \"" + this.deviceId + "" + backend.getId() + "\"\n" +
                "}\n";

        this.publish("/" + this.householdId + "/" + backend.getId(), msg, false);
    }

    
    /**
     * Applies a getDeviceInfo reply to the device named in "from"; a reply from a device not
     * learned through presence is ignored. A missing params or from field ends the method silently
     * through the outer catch.
     */
    private void handleDeviceInfo(final JSONObject jsonMessage) {
        try {
            final JSONObject params = jsonMessage.getJSONObject("params");
            RemoteDevice foundDevice = null;
            int i = 0;
            while (i < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                }
                ++i;
            }
            if (foundDevice != null) {
                if (params.has("title")) {
                    foundDevice.setName(params.getString("title"));
                }
                if (params.has("minVolume") && params.has("maxVolume")) {
                    // The volume range is set only when both bounds are present; playback handlers
                    // later move the position inside it.
                    foundDevice.setVolumeObject(new Selection(params.getInt("minVolume"), params.getInt("maxVolume")));
                }
                if (params.has("type")) {
                    foundDevice.setType(params.getString("type"));
                }
                foundDevice.getDisplayName();
                foundDevice.getLabel();
                // The recording device is created before the capabilities are read, so
                // updateSettings below has an object to write to.
                foundDevice.createRecordingDevice();
                // The inner try makes recording capabilities optional. If any capability field is
                // missing, the settings stay as they were, but the device is still marked pending
                // and reported.
                try {
                    final JSONObject capabilities = params.getJSONObject("recordingCapabilities");
                    final JSONArray beforeGuardsArray = capabilities.getJSONArray("beforeGuards");
                    final int[] beforeGuards = new int[beforeGuardsArray.length()];
                    int j = 0;
                    while (j < beforeGuardsArray.length()) {
                        // optInt turns entries that are not numbers into 0 instead of failing.
                        beforeGuards[j] = beforeGuardsArray.optInt(j);
                        ++j;
                    }
                    final JSONArray afterGuardsArray = capabilities.getJSONArray("afterGuards");
                    final int[] afterGuards = new int[afterGuardsArray.length()];
                    int k = 0;
                    while (k < afterGuardsArray.length()) {
                        afterGuards[k] = afterGuardsArray.optInt(k);
                        ++k;
                    }
                    foundDevice.getRecordingDevice().updateSettings(capabilities.getBoolean("supportsProtections"), capabilities.getBoolean("supportsSeries"), capabilities.getBoolean("supportsTimeBased"), beforeGuards, afterGuards);
                }
                catch (JSONException ex) {
                }
                // Marking the device pending lets the next load call move on from getDeviceInfo to
                // the state queries.
                foundDevice.markPending();
                this.notifyChangedDevice(foundDevice);
            }
        }
        catch (JSONException ex2) {
        }
    }
    
    /**
     * Applies a playback state reply. Missing fields fall back to a null content reference,
     * position 0, speed 1 and remote play enabled. A volume is applied only if the device info
     * already supplied a volume range.
     */
    private void handlePlaybackState(final JSONObject jsonMessage) {
        try {
            final JSONObject params = jsonMessage.getJSONObject("params");
            int i = 0;
            RemoteDevice foundDevice = null;
            while (i < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                }
                ++i;
            }
            if (foundDevice != null) {
                String contentReference = null;
                int position = 0;
                int speed = 1;
                boolean remotePlayEnabled = true;
                if (params.has("contentReference")) {
                    contentReference = params.getString("contentReference");
                }
                if (params.has("position")) {
                    position = params.getInt("position");
                }
                if (params.has("speed")) {
                    speed = params.getInt("speed");
                }
                if (params.has("remotePlayEnabled")) {
                    remotePlayEnabled = params.getBoolean("remotePlayEnabled");
                }
                if (params.has("volume") && foundDevice.getVolumeObject() != null) {
                    foundDevice.getVolumeObject().setPosition(params.getInt("volume"));
                }
                // InputSetting takes speed before position, so the argument order differs from the
                // order in which the fields are parsed.
                foundDevice.setPlayObject(new InputSetting(contentReference, speed, position, remotePlayEnabled));
                this.notifyChangedDevice(foundDevice);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses playback change notifications with the same defaults as handlePlaybackState. Parse
     * errors here are swallowed without printing.
     */
    private void handlePlaybackChange(final JSONObject jsonMessage) {
        try {
            final JSONObject params = jsonMessage.getJSONObject("params");
            RemoteDevice foundDevice = null;
            int i = 0;
            while (i < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                }
                ++i;
            }
            if (foundDevice != null) {
                String contentReference = null;
                int position = 0;
                int speed = 1;
                boolean remotePlayEnabled = true;
                if (params.has("contentReference")) {
                    contentReference = params.getString("contentReference");
                }
                if (params.has("position")) {
                    position = params.getInt("position");
                }
                if (params.has("speed")) {
                    speed = params.getInt("speed");
                }
                if (params.has("remotePlayEnabled")) {
                    remotePlayEnabled = params.getBoolean("remotePlayEnabled");
                }
                if (params.has("volume") && foundDevice.getVolumeObject() != null) {
                    foundDevice.getVolumeObject().setPosition(params.getInt("volume"));
                }
                foundDevice.setPlayObject(new InputSetting(contentReference, speed, position, remotePlayEnabled));
                this.notifyChangedDevice(foundDevice);
            }
        }
        catch (JSONException ex) {
        }
    }

    
    /**
     * Applies incremental recording updates. The stored version (getMaxSize, written at the end of
     * this method and handleRecordingState) is compared with recordingListVersion. With 5 stored,
     * version 6 gives a difference of 1 and is applied here, while version 8 gives 3 and triggers
     * a full getRecordingState instead. That branch leaves the stored version unchanged until the
     * state reply arrives.
     */
    private void handleRecordingChange(final JSONObject jsonMessage) {
        try {
            final JSONObject params = jsonMessage.getJSONObject("params");
            RemoteDevice foundDevice = null;
            int i = 0;
            while (i < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                }
                ++i;
            }
            if (foundDevice != null && foundDevice.getRecordingDevice() != null) {
                // a gap in list versions means updates were missed, so request the full state
                if (params.getInt("recordingListVersion") - foundDevice.getRecordingDevice().getMaxSize() > 1) {
                    this.getRecordingState(foundDevice, true);
                }
                else {
                    try {
                        final JSONArray recordingsChangeArray = params.getJSONArray("updates");
                        // Walks the updates backwards so that removing handled series entries on
                        // API 19 and later, where JSONArray.remove exists, does not shift entries
                        // not yet visited. The second loop then sees recordings and conflicts
                        // only; on older versions it skips series entries because they carry
                        // neither key.
                        int j = recordingsChangeArray.length() - 1;
                        while (j >= 0) {
                            final JSONObject change = recordingsChangeArray.optJSONObject(j);
                            final String updateType = change.getString("type");
                            if (change.has("seriesRecordingConfig")) {
                                List rules = foundDevice.getRecordingDevice().getAlternatives();
                                // A device with no schedule list yet starts from an empty one,
                                // which is stored back through setAlternatives.
                                if (rules == null) {
                                    rules = new ArrayList();
                                }
                                final JSONObject jsonSchedule = change.getJSONObject("seriesRecordingConfig");
                                final String type = jsonSchedule.optString("recordingType");
                                final String title = jsonSchedule.optString("title");
                                final String recordingClassification = jsonSchedule.optString("");
                                final String channelId = jsonSchedule.optString("channelId");
                                final String id = jsonSchedule.optString("contentReference");
                                final int start = jsonSchedule.optInt("seriesStart");
                                final int end = jsonSchedule.optInt("seriesEnd");
                                final int marginBefore = jsonSchedule.optInt("requestedBeforeTime");
                                final int marginAfter = jsonSchedule.optInt("requestedAfterTime");
                                final int recordingStart = jsonSchedule.optInt("recordingStart");
                                final int recordingEnd = jsonSchedule.optInt("recordingEnd");
                                final int frequency = jsonSchedule.optInt("lastN");
                                final boolean isDeleteProtected = jsonSchedule.optBoolean("deleteProtected");
                                final RecordingSchedule schedule = new RecordingSchedule(type, title, recordingClassification, channelId, id, start, end, marginBefore, marginAfter, recordingStart, recordingEnd, frequency, isDeleteProtected);
                                if (jsonSchedule.has("cancelledEventIds")) {
                                    final List schedules = new ArrayList();
                                    final JSONArray schedulesArray = jsonSchedule.getJSONArray("cancelledEventIds");
                                    for (int k = 0; k < schedulesArray.length(); ++k) {
                                        schedules.add(schedulesArray.optString(k));
                                    }
                                    schedule.setOtherItems(schedules);
                                }
                                if (jsonSchedule.has("recordedEpisodes")) {
                                    final List schedules = new ArrayList();
                                    final JSONArray schedulesArray = jsonSchedule.getJSONArray("recordedEpisodes");
                                    for (int k = 0; k < schedulesArray.length(); ++k) {
                                        schedules.add(schedulesArray.optString(k));
                                    }
                                    schedule.setLinkedItems(schedules);
                                }
                                // add appends the schedule, while remove and update match existing
                                // schedules with RecordingSchedule.equals. update copies the new
                                // values into the stored object so that existing references to it
                                // stay valid, and other update types change nothing.
                                if (updateType.equals("add")) {
                                    rules.add(schedule);
                                }
                                else if (updateType.equals("remove")) {
                                    int l = 0;
                                    while (l < rules.size()) {
                                        if (((RecordingSchedule) rules.get(l)).equals(schedule)) {
                                            rules.remove(l);
                                        }
                                        ++l;
                                    }
                                }
                                else if (updateType.equals("update")) {
                                    int l = 0;
                                    while (l < rules.size()) {
                                        if (((RecordingSchedule) rules.get(l)).equals(schedule)) {
                                            ((RecordingSchedule) rules.get(l)).copyFrom(schedule);
                                        }
                                        ++l;
                                    }
                                }
                                foundDevice.getRecordingDevice().setAlternatives(rules);
                                if (Build.VERSION.SDK_INT >= 19) {
                                    recordingsChangeArray.remove(j);
                                }
                            }
                            --j;
                        }
                        // Second pass over what remains: single recordings and recording
                        // conflicts.
                        for (int n = 0; n < recordingsChangeArray.length(); ++n) {
                            final JSONObject change = recordingsChangeArray.optJSONObject(n);
                            final String updateType = change.getString("type");
                            if (change.has("recording")) {
                                final JSONObject recordingObject = change.getJSONObject("recording");
                                final String eventRef = recordingObject.getString("eventId");
                                // Keeps the last path segment of the event reference, so
                                // "ch5/events/e42" gives "e42"; a reference without "/" is kept
                                // whole, because lastIndexOf returns -1.
                                final String eventId = eventRef.substring(eventRef.lastIndexOf("/") + 1, eventRef.length());
                                final byte[] id2 = eventId.getBytes();
                                final byte[] title2 = recordingObject.getString("title").getBytes();
                                final int start2 = recordingObject.getInt("start");
                                final int end2 = recordingObject.getInt("end");
                                final int rating = recordingObject.optInt("parentalRating");
                                byte[] series = null;
                                if (recordingObject.has("seriesId")) {
                                    series = recordingObject.getString("seriesId").getBytes();
                                }
                                final Event event = new Event(id2, title2, start2, end2, null, rating, 0, null, series);
                                final ContentReference channelInfo = new ContentReference(recordingObject.getString("eventId"));
                                Channel channel = null;
                                // The channel is resolved from the second element of the event
                                // reference's path when that reference is recognised by
                                // isZwContent. The first returned item is used only if it is a
                                // Channel.
                                if (channelInfo.isZwContent()) {
                                    final String channelUri = "" + channelInfo.getPath().getSecond();
                                    final ContentReference contextualReference = new ContentReference(channelUri);
                                    final List items = HandlerRegistry.getInstance().getContentInterfaces(contextualReference)[0].getItems(contextualReference);
                                    if (items.size() > 0 && items.get(0) instanceof Channel) {
                                        channel = (Channel) items.get(0);
                                    }
                                }
                                // If the recording belongs to a known series, the series is linked
                                // to it, and the series' channelId also supplies the channel when
                                // the event reference did not.
                                RecordingSchedule series2 = null;
                                if (event.getSeriesId() != null) {
                                    series2 = foundDevice.getRecordingDevice().findAlternative(event.getSeriesId());
                                    if (series2 != null && channel == null) {
                                        final String channelUri2 = series2.getChannelId();
                                        final ContentReference contextualReference2 = new ContentReference(channelUri2);
                                        final List items2 = HandlerRegistry.getInstance().getContentInterfaces(contextualReference2)[0].getItems(contextualReference2);
                                        if (items2.size() > 0 && items2.get(0) instanceof Channel) {
                                            channel = (Channel) items2.get(0);
                                        }
                                    }
                                }
                                final ChannelEvent channelEvent = new ChannelEvent(event, channel, 0L);
                                final Recording recording = new Recording(channelEvent);
                                recording.recordingId = recordingObject.getString("");
                                recording.setName((CharSequence) recordingObject.optString("title"));
                                recording.setProgress(recordingObject.getString("state"));
                                recording.setResult(recordingObject.optString("substate"));
                                recording.setRecordingType(recordingObject.getString("recordingType"));
                                recording.setPriority(recordingObject.optInt("recordingStart"));
                                recording.setRetryCount(recordingObject.optInt("recordingEnd"));
                                if (recordingObject.has("plannedDuration")) {
                                    recording.setRecordedDuration(recordingObject.optInt("plannedDuration"));
                                }
                                if (recordingObject.has("season") || recordingObject.has("episodeNumber")) {
                                    recording.getEvent().setSeasonAndEpisode(recordingObject.optInt("season"), recordingObject.optInt("episodeNumber"));
                                }
                                recording.deviceId = foundDevice.getId();
                                recording.alternative = series2;
                                // An unknown update type changes no stored recording, but the
                                // change notification below is still posted.
                                switch (updateType) {
                                    case "add": {
                                        foundDevice.getRecordingDevice().addRecording(recording);
                                        break;
                                    }
                                    case "update": {
                                        foundDevice.getRecordingDevice().updateRecording(recording);
                                        break;
                                    }
                                    case "remove": {
                                        foundDevice.getRecordingDevice().removeRecording(recording);
                                        break;
                                    }
                                }
                                // One NTF_RECORDING_CHANGED notification is posted per recording
                                // entry, carrying the built Recording under NotificationKey.item.
                                NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair(NotificationKey.item, recording)));
                            }
                            else if (change.has("recordingConflict")) {
                                // Conflicts are kept in the device's pending list as Catalog
                                // entries, one per conflicting set.
                                List devices = foundDevice.getRecordingDevice().getPending();
                                if (devices == null) {
                                    devices = new ArrayList();
                                }
                                final JSONArray conflictingIds = change.getJSONObject("recordingConflict").getJSONArray("ids");
                                final List recordings = new ArrayList();
                                final List ids = new ArrayList();
                                // Every id is kept for the key, but only ids that resolve to a
                                // stored recording become children, so the count in the title can
                                // be smaller than the number of ids.
                                for (int m = 0; m < conflictingIds.length(); ++m) {
                                    final String conflictId = conflictingIds.optString(m);
                                    ids.add(conflictId);
                                    final Recording match = foundDevice.getRecordingDevice().findRecordingById(conflictId);
                                    if (match != null) {
                                        match.deviceId = foundDevice.getId();
                                        recordings.add(match);
                                    }
                                }
                                foundDevice.sortAscending = true;
                                Collections.sort(recordings, foundDevice.startTimeComparator);
                                // Sorting the ids makes the key independent of their order: device
                                // "d9" with ids ["r7", "r3"] gives "d9|r3|r7", so a later remove
                                // for the same set matches through sameContentAs.
                                Collections.sort(ids);
                                String uniqueId = foundDevice.getId();
                                for (final Object sid : ids) {
                                    uniqueId = uniqueId + "|" + (String) sid;
                                }
                                String title3 = Application.getString(UiString.recConflictColumnRowTitle);
                                if (title3 != null && title3.length() > 0) {
                                    // $COUNT$ in the localized title is replaced by the number of
                                    // resolved recordings, for example "2".
                                    title3 = title3.replace("$COUNT$", "" + recordings.size());
                                }
                                final Catalog conflict = new Catalog(uniqueId, title3, "RecordingConflictCatalog");
                                conflict.setChildren(recordings);
                                conflict.setExpandable(false);
                                // add appends the conflict and remove drops matching catalogs; any
                                // other type leaves the list unchanged but still re-sorts and
                                // republishes it.
                                if (updateType.equals("add")) {
                                    devices.add(conflict);
                                }
                                else if (updateType.equals("remove")) {
                                    int p = 0;
                                    while (p < devices.size()) {
                                        if (((Catalog) devices.get(p)).sameContentAs(conflict)) {
                                            devices.remove(p);
                                        }
                                        ++p;
                                    }
                                }
                                Collections.sort(devices, foundDevice.startTimeComparator);
                                foundDevice.getRecordingDevice().setPending(devices);
                                // The old dialog is closed before the list is rebuilt, so the new
                                // dialog is the only one this handler keeps open.
                                if (this.conflictDialog != null) {
                                    this.conflictDialog.dismiss();
                                    this.conflictDialog = null;
                                }
                                NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
                                // The dialog lists pending conflicts from every known device, not
                                // just the one that sent this update, and is shown only when at
                                // least one exists.
                                final List allDevices = new ArrayList();
                                for (int i2 = 0; i2 < this.remoteDevices.size(); ++i2) {
                                    if (((RemoteDevice) this.remoteDevices.get(i2)).getRecordingDevice() != null && ((RemoteDevice) this.remoteDevices.get(i2)).getRecordingDevice().getPending().size() > 0) {
                                        allDevices.addAll(((RemoteDevice) this.remoteDevices.get(i2)).getRecordingDevice().getPending());
                                    }
                                }
                                if (allDevices.size() > 0) {
                                    final FragmentActivity activity = AndroidUtility.getCurrentActivity();
                                    this.conflictDialog = new RecordingConflictDialog(activity, allDevices, false);
                                    this.conflictDialog.showWithoutButton(TriggerType.ui, (CharSequence)"RecordingConflict");
                                }
                            }
                        }
                        // Posted once after the whole batch, in addition to the per-recording
                        // notifications.
                        NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // Stored after the inner try, so the version and free disk space are recorded
                    // even if an update entry failed to parse partway through. If either field is
                    // missing, the outer catch ends the method silently.
                    foundDevice.getRecordingDevice().setMaxSize(params.getInt("recordingListVersion"));
                    foundDevice.getRecordingDevice().setCount(params.getInt("freeDiskSpace"));
                    if (params.has("state")) {
                        foundDevice.setDiskState(params.getString("state"));
                    }
                }
            }
        }
        catch (JSONException ex2) {

        }
    }
    
    /**
     * Rebuilds a device's recording model from a full state reply. recordingSeries is parsed
     * twice: the first pass, before recordings, gives findAlternative schedules to link recordings
     * to, and the second replaces them with schedules that also carry cancelled-event and
     * recorded-episode lists. Recordings are cleared and rebuilt, and conflicts replace the
     * pending list as a whole.
     */
    private void handleRecordingState(final JSONObject jsonMessage) {
        try {
            final JSONObject params = jsonMessage.getJSONObject("params");
            RemoteDevice foundDevice = null;
            int j = 0;
            while (j < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(j)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(j);
                }
                ++j;
            }
            if (foundDevice != null && foundDevice.getRecordingDevice() != null) {
                try {
                    if (params.has("recordingSeries")) {
                        final JSONArray schedulesArray = params.getJSONArray("recordingSeries");
                        final List schedules = new ArrayList();
                        for (int k = 0; k < schedulesArray.length(); ++k) {
                            final JSONObject jsonSchedule = schedulesArray.optJSONObject(k);
                            final String type = jsonSchedule.optString("recordingType");
                            final String title = jsonSchedule.optString("title");
                            final String recordingClassification = jsonSchedule.optString("");
                            final String channelId = jsonSchedule.optString("channelId");
                            final String id = jsonSchedule.optString("");
                            final int start = jsonSchedule.optInt("seriesStart");
                            final int end = jsonSchedule.optInt("seriesEnd");
                            final int marginBefore = jsonSchedule.optInt("requestedBeforeTime");
                            final int marginAfter = jsonSchedule.optInt("requestedAfterTime");
                            final int recordingStart = jsonSchedule.optInt("recordingStart");
                            final int recordingEnd = jsonSchedule.optInt("recordingEnd");
                            final int frequency = jsonSchedule.optInt("lastN");
                            final boolean isDeleteProtected = jsonSchedule.optBoolean("deleteProtected");
                            schedules.add(new RecordingSchedule(type, title, recordingClassification, channelId, id, start, end, marginBefore, marginAfter, recordingStart, recordingEnd, frequency, isDeleteProtected));
                        }
                        foundDevice.getRecordingDevice().setAlternatives(schedules);
                    }
                    if (params.has("recordings")) {
                        // A JSONException in any entry stops the rebuild at that point; the
                        // recordings added so far stay, and the version below is still stored.
                        foundDevice.getRecordingDevice().clearRecordings();
                        final JSONArray recordingsArray = params.getJSONArray("recordings");
                        for (int j2 = 0; j2 < recordingsArray.length(); ++j2) {
                            final JSONObject recordingObject = recordingsArray.optJSONObject(j2);
                            final String eventRef = recordingObject.getString("eventId");
                            final String eventId = eventRef.substring(eventRef.lastIndexOf("/") + 1, eventRef.length());
                            final byte[] id2 = eventId.getBytes();
                            // A missing title becomes an empty byte array instead of failing the
                            // entry.
                            byte[] title2 = "".getBytes();
                            if (recordingObject.has("title")) {
                                title2 = recordingObject.getString("title").getBytes();
                            }
                            final int start2 = recordingObject.getInt("start");
                            final int end2 = recordingObject.getInt("end");
                            final int rating = recordingObject.optInt("parentalRating");
                            byte[] series = null;
                            if (recordingObject.has("seriesId")) {
                                series = recordingObject.getString("seriesId").getBytes();
                            }
                            final Event event = new Event(id2, title2, start2, end2, null, rating, 0, null, series);
                            final ContentReference channelInfo = new ContentReference(recordingObject.getString("eventId"));
                            Channel channel = null;
                            if (channelInfo.isZwContent()) {
                                final String channelUri = "" + channelInfo.getPath().getSecond();
                                final ContentReference contextualReference = new ContentReference(channelUri);
                                final List items = HandlerRegistry.getInstance().getContentInterfaces(contextualReference)[0].getItems(contextualReference);
                                if (items.size() > 0 && items.get(0) instanceof Channel) {
                                    channel = (Channel) items.get(0);
                                }
                            }
                            RecordingSchedule series2 = null;
                            if (event.getSeriesId() != null) {
                                series2 = foundDevice.getRecordingDevice().findAlternative(event.getSeriesId());
                                if (series2 != null && channel == null) {
                                    final String channelUri2 = series2.getChannelId();
                                    final ContentReference contextualReference2 = new ContentReference(channelUri2);
                                    final List items2 = HandlerRegistry.getInstance().getContentInterfaces(contextualReference2)[0].getItems(contextualReference2);
                                    if (items2.size() > 0 && items2.get(0) instanceof Channel) {
                                        channel = (Channel) items2.get(0);
                                    }
                                }
                            }
                            final ChannelEvent channelEvent = new ChannelEvent(event, channel, 0L);
                            final Recording recording = new Recording(channelEvent);
                            recording.recordingId = recordingObject.getString("");
                            recording.setName((CharSequence) recordingObject.optString("title"));
                            recording.setProgress(recordingObject.getString("state"));
                            recording.setResult(recordingObject.optString("substate"));
                            recording.setRecordingType(recordingObject.getString("recordingType"));
                            recording.setPriority(recordingObject.optInt("recordingStart"));
                            recording.setRetryCount(recordingObject.optInt("recordingEnd"));
                            if (recordingObject.has("plannedDuration")) {
                                recording.setRecordedDuration(recordingObject.optInt("plannedDuration"));
                            }
                            if (recordingObject.has("season") || recordingObject.has("episodeNumber")) {
                                recording.getEvent().setSeasonAndEpisode(recordingObject.optInt("season"), recordingObject.optInt("episodeNumber"));
                            }
                            recording.deviceId = foundDevice.getId();
                            recording.alternative = series2;
                            foundDevice.getRecordingDevice().addRecording(recording);
                        }
                    }
                    // The pending list is replaced even when the reply has no conflicts, but the
                    // old dialog is dismissed and a new one is shown only when this list is
                    // non-empty.
                    if (params.has("recordingConflicts")) {
                        final List devices = new ArrayList();
                        final JSONArray recordingsArray = params.getJSONArray("recordingConflicts");
                        for (int j2 = 0; j2 < recordingsArray.length(); ++j2) {
                            final JSONObject recordingObject = recordingsArray.optJSONObject(j2);
                            final JSONArray conflictingIds = recordingObject.getJSONArray("ids");
                            final List recordings = new ArrayList();
                            final List ids = new ArrayList();
                            for (int m = 0; m < conflictingIds.length(); ++m) {
                                final String conflictId = conflictingIds.optString(m);
                                ids.add(conflictId);
                                final Recording match = foundDevice.getRecordingDevice().findRecordingById(conflictId);
                                if (match != null) {
                                    match.deviceId = foundDevice.getId();
                                    recordings.add(match);
                                }
                            }
                            foundDevice.sortAscending = true;
                            Collections.sort(recordings, foundDevice.startTimeComparator);
                            Collections.sort(ids);
                            String uniqueId = foundDevice.getId();
                            for (final Object sid : ids) {
                                uniqueId = uniqueId + "|" + (String) sid;
                            }
                            String title3 = Application.getString(UiString.recConflictColumnRowTitle);
                            if (title3 != null && title3.length() > 0) {
                                title3 = title3.replace("$COUNT$", "" + recordings.size());
                            }
                            final Catalog conflict = new Catalog(uniqueId, title3, "RecordingConflictCatalog");
                            conflict.setChildren(recordings);
                            conflict.setExpandable(false);
                            devices.add(conflict);
                        }
                        // The conflicts are ordered with the device's start-time comparator before
                        // they are stored and collected for the dialog.
                        Collections.sort(devices, foundDevice.startTimeComparator);
                        foundDevice.getRecordingDevice().setPending(devices);
                        if (devices.size() > 0) {
                            if (this.conflictDialog != null) {
                                this.conflictDialog.dismiss();
                                this.conflictDialog = null;
                            }
                            NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
                            final List allDevices = new ArrayList();
                            for (int i2 = 0; i2 < this.remoteDevices.size(); ++i2) {
                                if (((RemoteDevice) this.remoteDevices.get(i2)).getRecordingDevice() != null && ((RemoteDevice) this.remoteDevices.get(i2)).getRecordingDevice().getPending().size() > 0) {
                                    allDevices.addAll(((RemoteDevice) this.remoteDevices.get(i2)).getRecordingDevice().getPending());
                                }
                            }
                            if (allDevices.size() > 0) {
                                final FragmentActivity activity = AndroidUtility.getCurrentActivity();
                                this.conflictDialog = new RecordingConflictDialog(activity, allDevices, false);
                                this.conflictDialog.showWithoutButton(TriggerType.ui, (CharSequence)"RecordingConflict");
                            }
                        }
                    }
                    if (params.has("recordingSeries")) {
                        final JSONArray schedulesArray = params.getJSONArray("recordingSeries");
                        final List schedules = new ArrayList();
                        for (int k = 0; k < schedulesArray.length(); ++k) {
                            final JSONObject jsonSchedule = schedulesArray.optJSONObject(k);
                            final String type = jsonSchedule.optString("recordingType");
                            final String title = jsonSchedule.optString("title");
                            final String recordingClassification = jsonSchedule.optString("");
                            final String channelId = jsonSchedule.optString("channelId");
                            final String id = jsonSchedule.optString("contentReference");
                            final int start = jsonSchedule.optInt("seriesStart");
                            final int end = jsonSchedule.optInt("seriesEnd");
                            final int marginBefore = jsonSchedule.optInt("requestedBeforeTime");
                            final int marginAfter = jsonSchedule.optInt("requestedAfterTime");
                            final int recordingStart = jsonSchedule.optInt("recordingStart");
                            final int recordingEnd = jsonSchedule.optInt("recordingEnd");
                            final int frequency = jsonSchedule.optInt("lastN");
                            final boolean isDeleteProtected = jsonSchedule.optBoolean("deleteProtected");
                            final RecordingSchedule schedule = new RecordingSchedule(type, title, recordingClassification, channelId, id, start, end, marginBefore, marginAfter, recordingStart, recordingEnd, frequency, isDeleteProtected);
                            if (jsonSchedule.has("cancelledEventIds")) {
                                final List schedules2 = new ArrayList();
                                final JSONArray schedulesArray2 = jsonSchedule.getJSONArray("cancelledEventIds");
                                for (int l = 0; l < schedulesArray2.length(); ++l) {
                                    schedules2.add(schedulesArray2.optString(l));
                                }
                                schedule.setOtherItems(schedules2);
                            }
                            if (jsonSchedule.has("recordedEpisodes")) {
                                final List schedules2 = new ArrayList();
                                final JSONArray schedulesArray2 = jsonSchedule.getJSONArray("recordedEpisodes");
                                for (int l = 0; l < schedulesArray2.length(); ++l) {
                                    schedules2.add(schedulesArray2.optString(l));
                                }
                                schedule.setLinkedItems(schedules2);
                            }
                            schedules.add(schedule);
                        }
                        foundDevice.getRecordingDevice().setAlternatives(schedules);
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Like handleRecordingChange, the reply's list version becomes the baseline for
                // the gap check on later change notifications.
                foundDevice.getRecordingDevice().setMaxSize(params.getInt("recordingListVersion"));
                foundDevice.getRecordingDevice().setCount(params.getInt("freeDiskSpace"));
                if (params.has("state")) {
                    foundDevice.setDiskState(params.getString("state"));
                }
            }
        }
        catch (JSONException ex2) {
            ex2.printStackTrace();
        }
        // Posted after every state reply, including one from an unknown device or one that failed
        // to parse.
        NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
    }
    
    /**
     * Fills in extra event fields on an already known recording from a getRecordingDetails reply
     * and posts NTF_RECORDING_CHANGED. Nothing happens if the device, its recording device or the
     * recording cannot be found.
     */
    private void handleRecordingDetails(final JSONObject jsonMessage) {
        try {
            RemoteDevice foundDevice = null;
            int i = 0;
            while (i < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                }
                ++i;
            }
            if (foundDevice != null && foundDevice.getRecordingDevice() != null) {
                final JSONObject params = jsonMessage.getJSONObject("params");
                if (params.optString("") != null && params.optString("").length() > 0) {
                    final Recording recording = foundDevice.getRecordingDevice().findRecordingById(params.getString(""));
                    if (recording != null) {
                        recording.getEvent().setSubtitle(params.optString("longDescription"));
                        recording.getEvent().setTitle(params.optString("actors"));
                        recording.getEvent().setGenre(params.optString("directors"));
                        recording.getEvent().setSeasonAndEpisode(params.optInt("season"), params.optInt("episodeNumber"));
                        recording.getEvent().setText(params.optString("genre"));
                        NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair(NotificationKey.item, recording)));
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reached for set responses whose payload mentions errorCode. It looks up a system message
     * from the profile for that code and the sending device, then shows it on the UI thread
     * through OpenPlayerTask. A missing errorCode field is printed and ignored.
     */
    private void handleErrorResponse(final JSONObject jsonMessage) {
        try {
            RemoteDevice foundDevice = null;
            int i = 0;
            while (i < this.remoteDevices.size() && foundDevice == null) {
                if (((RemoteDevice) this.remoteDevices.get(i)).getId().equals(jsonMessage.getString("from"))) {
                    foundDevice = (RemoteDevice) this.remoteDevices.get(i);
                }
                ++i;
            }
            if (foundDevice != null) {
                final String errorCode = jsonMessage.getString("errorCode");
                if (!"".contains(errorCode)) {
                    final SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage("" + errorCode, false, foundDevice);
                    if (systemMessage != null) {
                        // The message is shown through runOnUiThread, so the UI is changed from
                        // the main thread whatever thread delivered the MQTT message.
                        AndroidUtility.getCurrentActivity().runOnUiThread(new OpenPlayerTask(this, systemMessage, foundDevice));
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
