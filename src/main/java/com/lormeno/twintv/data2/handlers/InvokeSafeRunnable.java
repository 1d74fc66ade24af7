/*
 * Keeps the handler's playback session alive; a HandlerException is printed and swallowed, so the
 * run ends normally.
 */
package com.lormeno.twintv.data2.handlers;

final class InvokeSafeRunnable implements Runnable
{
    final IViewHandler handler;

    InvokeSafeRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            this.handler.keepPlaybackSessionAlive();
        } catch (HandlerException exception) {
            exception.printStackTrace();
        }

    }
}
