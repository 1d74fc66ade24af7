/*
 * Each run starts a new ViewRefreshTask with one empty string, passing itself so the task reaches
 * the handler.
 */
package com.lormeno.twintv.data2.handlers;

final class ViewRefreshRunnable implements Runnable {

    final IViewHandler handler;

    ViewRefreshRunnable(IViewHandler handlerIn) {
        handler = handlerIn;
    }

    @Override
    public final void run() {
        final ViewRefreshTask task = new ViewRefreshTask(this);
        task.execute(new String[]{""});
    }

}
