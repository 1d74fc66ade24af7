/*
 * As a background task, logs the opening of a settings screen with the pending screen-open trigger
 * and the activity's screen entity, then clears that trigger.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ScreenOpenTask extends BackgroundTask {
	
	final AbstractSettingsActivity activity;
	
	ScreenOpenTask(AbstractSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Only the first logging interface receives the event.
		HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(), activity.getScreenEntity(), null, null);						
		TwinTVBaseActivity.setScreenOpenTrigger((Trigger)null, false);
		return null;
	}
}
