/*
 * Starts a KeepAliveTask in the background, passing itself so the task can reach the shared
 * handler.
 */
package com.lormeno.twintv.data2.handlers;

final class KeepAliveStarter implements Runnable
{
    final IViewHandler handler;

    KeepAliveStarter(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        (new KeepAliveTask(this)).execute(new String[]{""});
    }
}
