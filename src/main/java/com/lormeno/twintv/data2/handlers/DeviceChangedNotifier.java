/*
 * Tells every live CastDeviceListener of an SnmpHandler that a device changed. run locks the
 * handler's listener set and calls onDeviceChanged for each WeakReference that still resolves. The
 * set is read straight from the handler, so its elements must be WeakReferences to
 * CastDeviceListener, or the casts throw ClassCastException partway through the loop.
 */
package com.lormeno.twintv.data2.handlers;

import java.lang.ref.WeakReference;
import java.util.Set;

import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.content.RemoteDevice;

/**
 * Task that notifies the registered listeners that a device changed.
 *
 */
final class DeviceChangedNotifier implements Runnable {

    /**
     * Objects that must be initialized before running.
     */
    final SnmpHandler owner;
    /**
     * Objects that must be initialized before running.
     */
    final RemoteDevice device;

    /**
     * Constructs a new <code>DeviceChangedNotifier</code> object.
     *
     * @param owner
     * the handler holding the listeners
     * @param device
     * the changed device
     */
    DeviceChangedNotifier(SnmpHandler owner, RemoteDevice device) {
      this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        // Listeners are held weakly. A collected listener yields null and is skipped but not
        // removed. The set's lock is held during every callback, so a slow callback delays every
        // thread that locks the set.
        synchronized (owner.listeners) {
            for (WeakReference ref : (Set<WeakReference>) owner.listeners) {
                // The referent is read once, so the checked value and the one called are the same
                // object even if collection happens in between.
                CastDeviceListener l = (CastDeviceListener) ref.get();
                if (l != null) {
                    // Every listener gets the same RemoteDevice instance, so a change one listener
                    // makes to it is seen by the listeners called after it.
                    l.onDeviceChanged(device);
                }
            }
        }
    }
}
