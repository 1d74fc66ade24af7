package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;

/**
 * TwinTVBaseFragment base class used by some of the application fragments.
 *
 */
public abstract class TwinTVBaseFragment extends Fragment {

    /**
     * Retrieves the application specific content catalog to be used as the current screen for analytics logging.
     *
     * @return {@link ContentCatalog}
     */
    abstract ContentCatalog getAnalyticsScreen();

    /**
     * Last known {@link Configuration#orientation} value. It is used to determine whether the #onPause(), #onResume()
     * events occur because of a screen orientation change or because of another activity appearing/disappearing over
     * the current activity.
     */
    static int lastOrientation = -1;

    /**
     * lastOrientation is static and shared by every fragment. Only the first fragment created
     * seeds it, with -1 meaning not yet set.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        if (lastOrientation == -1) {
            lastOrientation = getResources().getConfiguration().orientation;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        // On tablets the refresh task runs only when the orientation matches the last recorded
        // one. The value is then updated for the next onPause comparison.
        if (DisplayUtils.isTablet()) {
            if (lastOrientation == getResources().getConfiguration().orientation) {
                new ScreenOpenTask(this).execute();
            }
            lastOrientation = getResources().getConfiguration().orientation;
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        // in case of a configuration change, no screen close event is logged
        if (lastOrientation == getResources().getConfiguration().orientation) {

            // With no pending trigger, the close is attributed to the app closing and the
            // following open to the app opening.
            Trigger newTrigger = TwinTVBaseActivity.trigger;
            if (newTrigger == null) {
                TwinTVBaseActivity.setTrigger(new com.lormeno.twintv.data2.content.Trigger(TriggerType.system,
                        "APPLICATION_CLOSED"));
                newTrigger =
                        new com.lormeno.twintv.data2.content.Trigger(TriggerType.system,
                                "APPLICATION_OPENED");
            }
            // Only the first logging interface receives the close event. It reads
            // TwinTVBaseActivity.trigger after the update above.
            HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenClose(TwinTVBaseActivity.trigger,
                    getAnalyticsScreen());
            TwinTVBaseActivity
                    .setScreenOpenTrigger(newTrigger, true);
        }
    }
}
