/*
 * Runnable that asks its DeviceHandler to check reminders each time it is run.
 */
package com.lormeno.twintv.data2.handlers;

final class DeviceSyncRunnable implements Runnable {
    final DeviceHandler handler;

    DeviceSyncRunnable(DeviceHandler handler) {
        this.handler = handler;
    }
    @Override public final void run() {
        this.handler.checkReminders();
    }
}
