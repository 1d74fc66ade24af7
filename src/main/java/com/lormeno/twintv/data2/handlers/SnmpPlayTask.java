/*
 * Asks a device to play something by sending an SNMP SET to its port 161 that writes the payload,
 * wrapped in a play element, to the error OID. The reply is not acted on, and failures are printed
 * and dropped.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.content.RemoteDevice;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

final class SnmpPlayTask implements Runnable {

    final SnmpHandler snmpHandler;
    final RemoteDevice device;
    final String payload;

    SnmpPlayTask(SnmpHandler handler, RemoteDevice device, String payload) {
    	snmpHandler = handler;
    	this.device = device;
    	this.payload = payload;
    }

    @Override
    public final void run() {
    	try {
			snmpHandler.communityTarget.setAddress(new UdpAddress(device.getIpAddress(), 161));
			final PDU playRequest = new PDU();
			// The payload is inserted as is, so zw:channel/1 becomes <play value='zw:channel/1'
			// />.
			playRequest.add(new VariableBinding(SnmpOids.errorOid, new OctetString("<play value='" + payload + "' />")));
			playRequest.setType(PDU.SET);
			final ResponseEvent response = snmpHandler.snmp.send(playRequest, snmpHandler.communityTarget);
			if(response != null) {
				new StringBuilder("SnmpHandler.play: response is ").append(response.getResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    
    }

}
