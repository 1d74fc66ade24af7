/*
 * Sends a remote-control key to a device as an SNMP SET on the error OID at its port 161, writing
 * the key's enum constant name inside a key element. Failures, including a null key, are printed
 * and dropped.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.api.RemoteKey;
import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.content.RemoteDevice;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

final class SnmpSendKeyTask implements Runnable {

    final SnmpHandler snmpHandler;
    final RemoteDevice device;
    final RemoteKey key;

    SnmpSendKeyTask(SnmpHandler handler, RemoteDevice device, RemoteKey key) {
    	snmpHandler = handler;
    	this.device = device;
    	this.key = key;
    }

    @Override
    public final void run() {
    	try {
			snmpHandler.communityTarget.setAddress(new UdpAddress(device.getIpAddress(), 161));
			final PDU playRequest = new PDU();
			// name() gives the constant's declared name, so a constant X is sent as <key value='X'
			// />.
			playRequest.add(new VariableBinding(SnmpOids.errorOid, new OctetString("<key value='" + key.name() + "' />")));
			playRequest.setType(PDU.SET);
			final ResponseEvent response = snmpHandler.snmp.send(playRequest, snmpHandler.communityTarget);
			if(response != null) {
				new StringBuilder("SnmpHandler.sendKey: response is ").append(response.getResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    
    }

}
