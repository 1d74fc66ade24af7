/*
 * Fetches one device's status over SNMP. It points the shared community target at the device's
 * port 161 and sends a GET for the status OID. When the reply carries that value, it parses the
 * trimmed text together with the replying address, merges the result into the device, marks it
 * pending and reports it changed.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.SnmpOids;
import com.lormeno.twintv.data2.content.RemoteDevice;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

final class SnmpLoadTask implements Runnable {

    final SnmpHandler snmpHandler;
    final RemoteDevice device;

    SnmpLoadTask(SnmpHandler handler, RemoteDevice device) {
    	snmpHandler = handler;
    	this.device = device; 
    }

    @Override
    public final void run() {
		try {
			// The load, play and key tasks all set this same target, so the address holds only
			// until another task sets its own.
			snmpHandler.communityTarget.setAddress(new UdpAddress(device.getIpAddress(), 161));
			final PDU statusRequest = new PDU();
			statusRequest.add(new VariableBinding(SnmpOids.statusOid));
			statusRequest.setType(PDU.GET);
			final ResponseEvent response = snmpHandler.snmp.send(statusRequest, snmpHandler.communityTarget);
			// A null response or response PDU, as on a timeout, leaves the device unchanged; any
			// exception is printed and dropped.
			if(response != null && response.getResponse() != null) {
				new StringBuilder("SnmpHandler.load: response is ").append(response.getResponse().getVariable(SnmpOids.statusOid));
				if(response.getResponse().getVariable(SnmpOids.statusOid) != null) {
					final RemoteDevice parsedDevice = SnmpHandler.parseDevice(response.getResponse().getVariable(SnmpOids.statusOid).toString().trim(), ((UdpAddress)response.getPeerAddress()).getInetAddress());
					device.merge(parsedDevice);
					device.markPending();
					snmpHandler.notifyChangedDevice(device);
				}
			} else {
				new StringBuilder("SnmpHandler.load: response is: ").append(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    
    }

}
