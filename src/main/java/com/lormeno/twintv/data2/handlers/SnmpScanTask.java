/*
 * Runs SnmpHandler's periodic discovery until a reset is requested. Each cycle waits 55 s, scans,
 * rescans up to three times while no device is known, then checks the known devices.
 */
package com.lormeno.twintv.data2.handlers;

final class SnmpScanTask implements Runnable {

    final SnmpHandler snmpHandler;

    SnmpScanTask(SnmpHandler handler) {
    	snmpHandler = handler;
    }

    @Override
    public final void run() {
    	while(!snmpHandler.resetRequested) {
    		try {
    			Thread.sleep(55 * 1000);
    			snmpHandler.scan();
    			Thread.sleep(1000);
				int i = 0;
				// A cycle sleeps 58 s when devices are already known, and 64 s when the list stays
				// empty through all three checks.
				for(; i < 3; ++i) {
					if(snmpHandler.remoteDevices.size() == 0) {
						snmpHandler.scan();
						Thread.sleep(2000);
					}
				}
				Thread.sleep(2000);
				SnmpHandler.checkDevices(snmpHandler);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
    	} 
    }

}
