/*
 * Background step behind the OK button. It does the same reset as ResetAccountLoginTask through
 * the first household interface, returning null after a printed HandlerException.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ResetAccountOkTask extends BackgroundTask {
    final ResetAccountOkListener listener;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        try {
            // An empty interface array throws here, since only HandlerException is caught.
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(true);
            return "";
        } catch (HandlerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // This runs whatever the outcome of the reset.
        this.listener.task.splash.runCurrentPhase();
    }

    ResetAccountOkTask(ResetAccountOkListener resetAccountOkListener) {
        this.listener = resetAccountOkListener;
    }
}
