/*
 * Contract for driving a remote device: loading it or a recording on it, playing a locator,
 * sending keys and text, and adding, removing, stopping or updating recordings and schedules.
 * Every method takes the target RemoteDevice as its first argument.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.RemoteDevice;

public interface RemoteControlManager {

	public void load(final RemoteDevice device);
	/**
	 * load has a device-only form with no checked exception and this form, which also takes a
	 * Recording and may throw HandlerException.
	 */
	public void load(final RemoteDevice device, final Recording recording) throws HandlerException;
    public void play(final RemoteDevice device, final String magLocator);
	/**
	 * add and remove each come in a RecordingSchedule form and a single Recording form.
	 */
	public void remove(final RemoteDevice device, final RecordingSchedule schedule) throws HandlerException;
	public void remove(final RemoteDevice device, final Recording recording) throws HandlerException;
	public void add(final RemoteDevice device, final RecordingSchedule schedule) throws HandlerException;
    public void add(final RemoteDevice device, final Recording recording) throws HandlerException;
    /**
     * Key presses and text input declare no HandlerException, unlike the recording operations.
     */
    public void sendKey(final RemoteDevice device, final RemoteKey key);
	public void sendTextInput(final RemoteDevice device, final String text);
	public void stop(final RemoteDevice device, final Recording recording) throws HandlerException;
	public void update(final RemoteDevice device, final Recording recording) throws HandlerException;
}
