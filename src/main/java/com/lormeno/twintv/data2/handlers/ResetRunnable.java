/*
 * Asks the handler to update its recording states; the runnable keeps no state of its own.
 */
package com.lormeno.twintv.data2.handlers;

final class ResetRunnable implements Runnable
{
    final IViewHandler handler;

    ResetRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.updateRecordingStates();
    }
}
