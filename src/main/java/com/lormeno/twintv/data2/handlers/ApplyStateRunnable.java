/*
 * Queues a play event on the handler's log sender when the handler allows client logging; any
 * exception from building or queueing it is printed and swallowed.
 */
package com.lormeno.twintv.data2.handlers;

final class ApplyStateRunnable implements Runnable
{
    final IViewHandler handler;

    ApplyStateRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            if (this.handler.shouldClientLog()) {
                this.handler.logSender.enqueue(this.handler.buildPlayEvent());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
