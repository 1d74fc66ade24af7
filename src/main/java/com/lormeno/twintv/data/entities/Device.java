/*
 * Holds one device's registration record: id, hardware identifiers, state, type, model and an
 * expiry moment, all filled through setters. matchesEnvironment compares the stored values with
 * those AndroidUtility reports for the running device. As a VariableResolver, the class answers
 * one variable lookup with the expiry moment formatted as a date and a time.
 */
package com.lormeno.twintv.data.entities;

import android.text.format.Time;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;

/**
 * Represents a device.
 */
public class Device implements VariableResolver
{
	protected String id;
	protected boolean registered;

	protected String macAddress;
	protected String serial;

	protected String key;

	protected int state;

	protected DeviceType deviceType;

	protected String model;

	protected String deviceName;

	protected long expiresAt;

	public Device()
	{

	}

	/**
	 * A device built from an id alone starts out unregistered; the no-argument form leaves every
	 * field at its default.
	 */
	public Device(String id)
	{
		this.id = id;
		this.registered = false;
	}

	public final void setExpiresAt(long expiresAt){
		this.expiresAt = expiresAt;
	}

	public final long getExpiresAt(){
		return expiresAt;
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public final void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public final String getId()
	{
		return id;
	}

	public DeviceType getDeviceType()
	{
		return deviceType;
	}

	public final void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Enum.valueOf needs the exact constant name, case included, such as "AndroidMobile"; any
	 * other string throws IllegalArgumentException and null throws NullPointerException, and the
	 * old type stays in place.
	 */
	public void setDeviceType(String deviceTypeStr)
	{
		this.deviceType = DeviceType.valueOf(deviceTypeStr);
	}

	public final void setState(int state){
		this.state=state;
	}
	public final int getState() {
		return state;
	}

	public final void setRegistered(boolean val){
		this.registered=val;
	}

	public final void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public final void setSerial(String serial)
	{
		this.serial = serial;
	}

	public final void setKey(String key)
	{
		this.key = key;
	}

	public final boolean matchesEnvironment(boolean checkMacAddress, boolean checkSerial, boolean checkVersion)
	{
		// Each false flag skips its own comparison: the brand against the stored MAC address, the
		// device name against the serial, and the app version against the key. The model is
		// compared on every call, so a null stored model gives false.
		String serial = AndroidUtility.getDeviceName();
		String model = AndroidUtility.getDeviceModel();
		String macAddr = AndroidUtility.getDeviceBrand();
		return (!checkMacAddress || macAddr.equals(macAddress)) && (!checkSerial || serial.equals(this.serial)) && model.equals(this.model) &&
				(!checkVersion || AndroidUtility.getAppVersion().equals(this.key));
	}

	public final boolean isExpired(){
		return System.currentTimeMillis() < expiresAt;
	}

	@Override
	public String getVariableValue(String variable)
	{
		// Only DEVICE_CANDEREGISTERAFTER is answered and every other name yields null. Time.set
		// reads expiresAt as epoch milliseconds, and the result is the date, a comma and a space,
		// then the time.
		if (variable.equals("DEVICE_CANDEREGISTERAFTER"))
		{
			Time d=new Time();
         	d.set(expiresAt);
			return TimeFormatter.format(d,TimeFormat.DATE)+", "+TimeFormatter.format(d,TimeFormat.TIME);
		}
		return null;
	}
}
