/*
 * Removes a device from the household on a background thread and reports the result to the
 * deregister screen. doInBackground gets the household from the first household interface and asks
 * that interface to unregister the device. A HandlerException is stored rather than thrown.
 * onPostExecute sets the OK button clickable, then shows the stored error's response or calls
 * finishDeregistered.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class DeregisterDeviceTask extends BackgroundTask {
	/**
	 * Written on the worker thread and read in onPostExecute; null means the unregister call
	 * succeeded.
	 */
	private HandlerException error;
	final Login_DeregisterDevice device;
	final Device deviceEntity;

	DeregisterDeviceTask(Login_DeregisterDevice device, Device deviceEntity) {
		this.device = device;
		this.deviceEntity = deviceEntity;
	}

	@Override
	protected final Object doInBackground(Object[] values) {
		return unregisterDevice();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (device.okButton != null) {
			device.okButton.setClickable(true);
		}
		if (error != null) {
			Login_DeregisterDevice.showSystemMessage(error.getErrorResponse());
		} else {
			device.finishDeregistered();
		}
	}

	private String unregisterDevice() {
		try {
			Program fullUserInfo = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
			HandlerRegistry.getInstance().getHouseholdInterfaces()[0].unregisterDevice(fullUserInfo, deviceEntity);
		} catch (HandlerException ex) {
			error = ex;
		}
		// Always null; success or failure is signalled only through error.
		return null;
	}
}
