/*
 * Background task that unregisters the device through the handler with a null id. On a
 * HandlerException it prints it and stores it in the first slot of the shared array, so code
 * holding the same array can read it after the task ends.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class ErrorCapturingTask extends BackgroundTask
{
    final IViewHandler handler;
    final HandlerException[] errors;

    ErrorCapturingTask(IViewHandler handler, HandlerException[] errors) {
        this.handler = handler;
        this.errors = errors;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.performWork();
    }

    private String performWork() {
        try {
            this.handler.unregisterDeviceById(null);
        } catch (HandlerException exception) {
            exception.printStackTrace();
            this.errors[0] = exception;
        }

        return null;
    }
}
