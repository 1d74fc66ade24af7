/*
 * Logs a screen-open event in the background through the first logging interface, passing the
 * activity's stored screen-open trigger and the fragment's analytics screen. It then clears that
 * stored trigger so the next screen open does not log it again.
 */
package com.lormeno.twintv.ui.fragments;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Background task to handle ScreenOpen logging.
 */
final class ScreenOpenTask extends BackgroundTask
{
    final TwinTVBaseFragment fragment;

    ScreenOpenTask(TwinTVBaseFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(),
            fragment.getAnalyticsScreen(),
            null, null);
        // make sure last Trigger is reset
        TwinTVBaseActivity.setScreenOpenTrigger((Trigger) null, false);
        return null;
    }
}
