/*
 * Listens for device announcements until the SnmpHandler requests a reset. Each round takes a
 * Wi-Fi multicast lock, opens a UDP socket on port 1911 and starts an SNMP listener on port 10162
 * that passes incoming requests to SnmpHandler.instance, all while holding the remoteDevices lock.
 * It then reads datagrams; each one that reads ZWRC-NOTIFY and has a sender address is added as a
 * powered-on device keyed by that address, and listeners are notified. An I/O failure or Error
 * closes everything, and the round restarts after one second.
 */
package com.lormeno.twintv.data2.handlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

final class SnmpListenTask implements Runnable {

    final SnmpHandler snmpHandler;

    SnmpListenTask(SnmpHandler handler) {
    	snmpHandler = handler;
    }

    @Override
    @SuppressLint("NewApi")
	public final void run() {
		while(!snmpHandler.resetRequested) {
			try {
				synchronized(snmpHandler.remoteDevices) {
					final WifiManager wm = (WifiManager) AndroidUtility.getAppContext().getSystemService(Context.WIFI_SERVICE);
					snmpHandler.multicastLock = wm.createMulticastLock("sample.tvclient");
					snmpHandler.multicastLock.acquire();
					snmpHandler.socket = new DatagramSocket(1911);
					// A timeout of 0 makes receive block until a datagram arrives or the socket is
					// closed, so resetRequested is only rechecked between datagrams.
					snmpHandler.socket.setSoTimeout(0);
					snmpHandler.socket.setReuseAddress(true);
					snmpHandler.snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/10162")));
					snmpHandler.snmp.addCommandResponder(SnmpHandler.instance);
					snmpHandler.snmp.listen();
				}
				
				// The buffer holds exactly the 11 bytes of ZWRC-NOTIFY; longer datagrams are cut
				// to this length.
				final byte[] msgData = new byte[11];
				final DatagramPacket packet = new DatagramPacket(msgData, msgData.length);
				for(;;) {
					if(snmpHandler.resetRequested) {
						return;
					}
					snmpHandler.socket.receive(packet);
					// From API level 9 the bytes are decoded as UTF-8; before that, the platform
					// default charset is used.
					final String msg = Build.VERSION.SDK_INT >= 9 ? new String(packet.getData(), Charset.forName("UTF-8")) : new String(packet.getData());
					if("ZWRC-NOTIFY".equals(msg) && packet.getAddress() != null) {	
						RemoteDevice device = new RemoteDevice(packet.getAddress(), System.currentTimeMillis());
						// the box is known by its address
						device.setId(packet.getAddress().getHostAddress());
						device.setState(PowerState.on);
						snmpHandler.addDevice(device);
						SnmpHandler.notifyAddedDevice(snmpHandler, device);
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch(Error err)
			{	
				err.printStackTrace();
			}
			finally {
				// Cleanup runs on every exit, including the return on reset, so the socket,
				// multicast lock and SNMP session are released before a retry reopens them.
				if(snmpHandler.socket != null) {
					snmpHandler.socket.close();
				}
				if(snmpHandler.multicastLock != null && snmpHandler.multicastLock.isHeld()) {
					snmpHandler.multicastLock.release();
				}
				try {
					if(snmpHandler.snmp != null) {
						snmpHandler.snmp.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}    
		}
    }

}
