/*
 * Keeps a singleton cache of remote devices and forwards control requests to them, each request
 * running on a new thread through a task class. start launches a listen task and a scan task while
 * no Snmp session is held, and scan broadcasts a search datagram. processPdu parses the payload at
 * the version OID as an XML device description, skips payloads that repeat the last one from the
 * same address, and merges the result into a matching cached device, which is then marked pending
 * and reported to listeners. checkDevices prunes devices that have gone silent, listeners are held
 * through weak references, and reset tears the singleton down so the next getInstance builds a
 * fresh handler.
 */
package com.lormeno.twintv.data2.handlers;

import android.net.wifi.WifiManager;
import android.os.Build;

import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.RemoteControlManager;
import com.lormeno.twintv.data2.api.RemoteKey;
import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.input.InputMode;
import com.lormeno.twintv.data2.content.input.InputSetting;
import com.lormeno.twintv.data2.content.input.TextInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SnmpHandler communicates with the remote control devices, using SNMP protocol.
 */
public class SnmpHandler implements CastDeviceManager, RemoteControlManager, CommandResponder {

	// singleton instance
	static SnmpHandler instance;

	// multicast lock, released on reset
	WifiManager.MulticastLock multicastLock;

	// SNMP Response subscriber
	Snmp snmp;

	// SNMP community target
	CommunityTarget communityTarget;

	// SNMP socket
	DatagramSocket socket = null;

	// executor to run check task
	ScheduledExecutorService scheduler;
	ScheduledFuture checkFuture;

	/**
	 * remote devices cache, this could hold 0, 1 or many devices depending on the
	 * device knowledge
	 */
	List remoteDevices;

	private RemoteDevice activeDevice;
	private RemoteDevice activeRemotePlayDevice;

	// last received device description per peer address
	private Map lastValueByAddress;

	// set when the handler is being reset
	boolean resetRequested;

	// set while a text input is being sent; incoming PDUs are ignored meanwhile
	boolean textInputPending;

	// support for listeners
	Set listeners;

	/**
	 * The notifier runs on its own thread, so the caller does not wait for the listener callbacks.
	 */
	static void notifyAddedDevice(SnmpHandler handler, RemoteDevice device) {
		new Thread(new DeviceAddedNotifier(handler, device)).start();
	}

	// removes devices that have not reported for more than a minute
	static void checkDevices(SnmpHandler handler) {
		// A synchronizedList must be locked by hand while iterating; the lock also keeps addDevice
		// and scan out during pruning.
		synchronized (handler.remoteDevices) {
			long now = System.currentTimeMillis();
			Iterator iterator = handler.remoteDevices.iterator();
			while (iterator.hasNext()) {
				RemoteDevice device = (RemoteDevice) iterator.next();
				// The age is measured in milliseconds from the last keep-alive. A device last
				// heard 61000 ms ago is removed, while one heard exactly 60000 ms ago stays.
				if (now - device.getLastKeepAlive() > 60000L) {
					new StringBuilder("RemoteDeviceSelector.checkDevices: device is too old -> removing it: ")
							.append(device);
					iterator.remove();
					// The state is set to off before the removal notifier starts, so listeners see
					// the device as off.
					device.setState(PowerState.off);
					new Thread(new DeviceRemovedNotifier(handler, device)).start();
				}
			}
			// The registry gets a fresh array after every check, even when nothing was removed.
			HandlerRegistry.getInstance().setDevices(handler.remoteDevices.toArray());
		}
	}

	/**
	 * Clearing the flag lets processPdu handle device updates again; the result is always false.
	 */
	static boolean clearTextInputPending(SnmpHandler handler) {
		handler.textInputPending = false;
		return false;
	}

	public SnmpHandler() {
		lastValueByAddress = new HashMap();
		remoteDevices = Collections.synchronizedList(new ArrayList());

		// Each step guards the next, so a null or empty licensing array or a null first entry
		// skips the local device. Only an ok entitlement for local play adds it.
		if (HandlerRegistry.getInstance().getLicensingInterfaces() != null
				&& HandlerRegistry.getInstance().getLicensingInterfaces().length > 0
				&& HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null
				&& HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fLocalPlay) == EntitlementResult.ok) {
			// add predefined devices
			RemoteDevice remoteDevice = new RemoteDevice(Build.BRAND + ' ' + Build.MODEL,
					HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId(),
					DeviceType.AndroidMobile);
			// The local device is named from the platform brand and model, for example "Acme X1",
			// and counts toward getNumberOfActiveDevices.
			remoteDevices.add(remoteDevice);
		}

		communityTarget = new CommunityTarget();
		// SNMP v2c with the community "public" is set up once here and reused for every target.
		communityTarget.setCommunity(new OctetString("public"));
		communityTarget.setVersion(SnmpConstants.version2c);

		// A single worker thread, so scheduled checks never overlap one another.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		listeners = new HashSet();
	}

	/**
	 * The instance is created lazily under the class lock, and reset sets it back to null.
	 */
	public static synchronized SnmpHandler getInstance() {

		if (instance == null) {

			instance = new SnmpHandler();

		}

		return instance;

	}

	@Override
	public void start() {

		// A second call does nothing once a session is held; otherwise both tasks start with this
		// handler.
		if (snmp == null) {

			Thread t = new Thread(new SnmpListenTask(this));
			t.start();

			Thread t2 = new Thread(new SnmpScanTask(this));
			t2.start();

		}

	}

	@Override
	public void stop() {
	}

	@Override
	public void disconnect() {
	}

	/**
	 * Membership is decided by RemoteDevice.equals. A known device only gets its keep-alive
	 * refreshed and the registry is not updated; a new device is appended and the registry
	 * receives the new array.
	 */
	final synchronized void addDevice(RemoteDevice device) {
		synchronized (remoteDevices) {
			if (remoteDevices.contains(device)) {
				for (Iterator iterator = remoteDevices.iterator(); iterator.hasNext();) {
					RemoteDevice existingDevice = (RemoteDevice) iterator.next();
					if (existingDevice.equals(device)) {
						existingDevice.setLastKeepAlive(device.getLastKeepAlive());
					}
				}
			} else {
				remoteDevices.add(device);
				HandlerRegistry.getInstance().setDevices(remoteDevices.toArray());
			}
		}

	}

	@Override
	public List getRemoteDevices() {
		// Returns a copy, so callers can iterate it without holding the list lock.
		return new ArrayList(remoteDevices);
	}

	@Override
	public void load(RemoteDevice device) {
		// processPdu marks updated devices as pending, so a load is skipped until that state
		// clears.
		if (!device.isPending()) {
			new Thread(new SnmpLoadTask(this, device)).start();
		}
	}

	@Override
	public void play(RemoteDevice device, String request) {
		new Thread(new SnmpPlayTask(this, device, request)).start();
	}

	@Override
	public void add(RemoteDevice device, Recording recording) {
	}

	@Override
	public void add(RemoteDevice device, RecordingSchedule recordingSchedule) {
	}

	@Override
	public void remove(RemoteDevice device, Recording recording) {
	}

	@Override
	public void remove(RemoteDevice device, RecordingSchedule recordingSchedule) {
	}

	@Override
	public void stop(RemoteDevice device, Recording recording) {
	}

	@Override
	public void update(RemoteDevice device, Recording recording) {
	}

	@Override
	public void load(RemoteDevice device, Recording recording) {
	}

	@Override
	public void sendKey(RemoteDevice device, RemoteKey key) {
		new Thread(new SnmpSendKeyTask(this, device, key)).start();
	}

	@Override
	public void sendTextInput(RemoteDevice device, String input) {
		// The flag is set before the sender thread starts, so PDUs that arrive during the send are
		// already being dropped.
		textInputPending = true;
		new Thread(new SnmpTextInputSender(this, device, input)).start();
	}

	@Override
	public void scan() {

		synchronized (remoteDevices) {
			// This local socket is separate from the socket field; it is closed in finally whether
			// or not the send succeeds.
			DatagramSocket socket = null;
			try {
				InetAddress addr = InetAddress.getByName("");

				// Binds to local port 1910 and sends to the same port, with broadcast enabled.
				// Errors are printed and not rethrown, so scan never fails toward its caller.
				socket = new DatagramSocket(1910);
				socket.setBroadcast(true);
				socket.setReuseAddress(true);

				byte[] data = "ZWRC-SEARCH".getBytes("UTF-8");
				DatagramPacket p = new DatagramPacket(data, data.length, addr, 1910);
				socket.send(p);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (SocketException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (socket != null)
					socket.close();
			}

		}

	}

	@Override
	public void processPdu(CommandResponderEvent event) {

		// a text input is being sent, ignore updates meanwhile
		if (textInputPending)
			return;

		// PDUs that lack a value at this OID are ignored.
		Variable variable = event.getPDU().getVariable(SnmpOids.versionOid);

		new StringBuilder().append("SnmpHandler.processPdu: received: ").append(variable);

		if (variable != null) {

			String value = variable.toString();
			String storedValue = (String) lastValueByAddress.get(((UdpAddress) event.getPeerAddress())
					.getInetAddress());

			// An identical payload from the same address returns early. For example, two equal
			// keep-alive descriptions from the same box cause one parse and one change
			// notification, not two.
			if (value.equals(storedValue)) {
				return;
			}

			RemoteDevice remoteDevice = parseDevice(value, ((UdpAddress) event.getPeerAddress()).getInetAddress());
			// The value is stored even when parsing returned null, so the same unparseable payload
			// is skipped next time.
			lastValueByAddress.put(((UdpAddress) event.getPeerAddress()).getInetAddress(), value);

			if (remoteDevice != null) {

				// Only devices already in the cache are updated; a description from an unknown
				// device is not added here.
				for (Iterator iterator = remoteDevices.iterator(); iterator.hasNext();) {
					RemoteDevice device = (RemoteDevice) iterator.next();
					if (device.equals(remoteDevice)) {
						device.merge(remoteDevice);
						// The device is marked pending before the change notification, so load
						// ignores it from that point.
						device.markPending();
						notifyChangedDevice(device);
						break;
					}
				}

			}

		}

	}

	/**
	 * Parses the device description XML sent by a set-top box.
	 * Returns null when the description has a foreign namespace or cannot be parsed.
	 */
	/* default */static RemoteDevice parseDevice(String s, InetAddress inetAddress) {

		PowerState powerState = null;
		TextInput textInput = null;
		InputSetting playObject = null;
		String friendlyName = null;
		// The outer loop stops at the first start tag named device. The inner loop then reads
		// every following start tag up to the end of the document.
		String xml = s.toString();
		InputStream stream = new ByteArrayInputStream(xml.getBytes());
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(stream, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("device")) {

					// found a device, validate namespace
					if (!"urn:zw:remotecontrol".equals(parser.getNamespace()))
						return null;

					int subEventType = parser.next();
					while (subEventType != XmlPullParser.END_DOCUMENT) {

						if (subEventType == XmlPullParser.START_TAG) {

							String startTag = parser.getName();
							if (startTag.equals("info")) {
								parser.getAttributeValue(null, "type");
								friendlyName = parser.getAttributeValue(null, "name");
								String statePlain = parser.getAttributeValue(null, "state");

								PowerState p = powerState;

								if (statePlain != null) {
									// An unknown state name makes valueOf throw, and the catch
									// below turns that into a null result. A missing state
									// attribute keeps the earlier value.
									p = PowerState.valueOf(statePlain);
								}

								powerState = p;
							} else if (startTag.equals("currentservicelist")) {
							} else if (startTag.equals("play")) {
								// what the box plays: it takes remote play
								playObject = new InputSetting(parser.getAttributeValue(null, "value"), 1, 0, true);
							} else if (startTag.equals("volume")) {
							} else {
								if (startTag.equals("textinput")) {

									String value = parser.getAttributeValue(null, "mode");
									// A missing mode gives null, but a mode name outside InputMode
									// throws and fails the whole parse.
									InputMode inputMode = value != null ? InputMode.valueOf(value) : null;

									String string_ = parser.getAttributeValue(null, "label");
									String string_2 = parser.getAttributeValue(null, "value");

									String value_ = parser.getAttributeValue(null, "masked");
									Boolean masked = value_ != null ? Boolean.parseBoolean(value_) : null;

									String length = parser.getAttributeValue(null, "length");
									// A non-numeric length throws NumberFormatException, so the
									// method returns null rather than a device without text input.
									Integer maxLength = length != null ? Integer.parseInt(length) : null;

									textInput = new TextInput(inputMode, string_, string_2, masked, maxLength);

								}
							}

						}

						subEventType = parser.next();
					}

				}

				eventType = parser.next();

			}

			// Every parsed device gets type HDPVRSTB and the current time as its keep-alive.
			RemoteDevice device = new RemoteDevice(inetAddress, DeviceType.HDPVRSTB, powerState, friendlyName,
					textInput, System.currentTimeMillis());
			device.setPlayObject(playObject);

			return device;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;

	}

	@Override
	public void setActiveDevice(RemoteDevice device) {
		this.activeDevice = device;
	}

	@Override
	public void setActiveRemotePlayDevice(RemoteDevice device) {
		this.activeRemotePlayDevice = device;
	}

	public RemoteDevice getActiveDevice() {
		return activeDevice;
	}

	@Override
	public RemoteDevice getActiveRemotePlayDevice() {
		return activeRemotePlayDevice;
	}

	@Override
	public void addListener(CastDeviceListener listener) {
		// WeakReference keeps the identity equality of Object, so the set cannot remove duplicates
		// on its own. This loop drops cleared references and earlier entries for the same listener
		// before adding a new one.
		synchronized (listeners) {
			Iterator iterator = listeners.iterator();
			WeakReference entity = null;
			while (iterator.hasNext()) {
				entity = (WeakReference) iterator.next();
				// a listener added again (a screen adds itself in onCreate and in onResume) is held once
				if (entity.get() == null || entity.get() == listener) {
					iterator.remove();
				}
			}
			listeners.add(new WeakReference(listener));
		}
	}

	@Override
	public void removeListener(CastDeviceListener listener) {
		synchronized (listeners) {
			WeakReference entity = null;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				entity = (WeakReference) iterator.next();
				// Cleared references yield null, and equals(null) is false, so they are skipped.
				// Only the first matching entry is removed.
				if (listener.equals(entity.get())) {
					iterator.remove();
					break;
				}
			}
		}
	}

	public void notifyChangedDevice(RemoteDevice remoteDevice) {
		// Each change gets its own notifier thread, so notifications for different devices may
		// reach listeners in any order.
		new Thread(new DeviceChangedNotifier(this, remoteDevice)).start();
	}

	public int getNumberOfActiveDevices() {
		return remoteDevices.size();
	}

	/**
	 * Returns the first non-loopback address of the requested family, in interface order. IPv6
	 * addresses are uppercased and lose their zone suffix, so "fe80::1%wlan0" becomes "FE80::1".
	 * Any exception, or no match, ends in the empty-string return.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (Iterator iterator = interfaces.iterator(); iterator.hasNext();) {
				NetworkInterface networkInterface = (NetworkInterface) iterator.next();
				List addrs = Collections.list(networkInterface.getInetAddresses());
				for (Iterator iterator2 = addrs.iterator(); iterator2.hasNext();) {
					InetAddress inetAddr = (InetAddress) iterator2.next();
					if (!inetAddr.isLoopbackAddress()) {
						String sAddr = inetAddr.getHostAddress().toUpperCase();
						boolean isIPv4 = inetAddr instanceof Inet4Address;
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%');
								if (delim < 0)
									return sAddr;
								return sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * cleanup snmp listener and related resources
	 */
	public static void reset() {

		if (instance != null) {
			try {
				// The flag is set before the session is closed.
				instance.resetRequested = true;

				if (instance.snmp != null)
					instance.snmp.close();

				if (instance.multicastLock != null && instance.multicastLock.isHeld())
					instance.multicastLock.release();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The singleton is dropped even when closing throws. The next getInstance then
				// builds a handler with no session, so start launches its tasks again.
				instance = null;
			}
		}

	}

}
