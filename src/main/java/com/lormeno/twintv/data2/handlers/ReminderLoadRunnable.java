/*
 * Runnable that makes its DeviceHandler load reminders each time it runs.
 */
package com.lormeno.twintv.data2.handlers;

final class ReminderLoadRunnable implements Runnable {
    final DeviceHandler handler;

    ReminderLoadRunnable(DeviceHandler handler) {
        this.handler = handler;
    }
    @Override public final void run() {
        handler.loadReminders();
    }
}
