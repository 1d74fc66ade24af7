/*
 * Fixed set of device kinds that Device.setDeviceType resolves names into.
 */
package com.lormeno.twintv.data.entities;

public enum DeviceType
{
	SDZapperSTB, HDPVRSTB, iOSMobile, AndroidMobile, WindowsComputer, MACComputer, LinuxComputer, TABLET, SMART_PHONE
}
