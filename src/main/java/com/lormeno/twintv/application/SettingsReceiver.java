/*
 * Broadcast receiver for a settings activity: an intent whose type equals the wildcard type
 * finishes the activity, and any other type refreshes its back button and menu visibility.
 */
package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SettingsReceiver extends BroadcastReceiver {
    final AbstractSettingsActivity activity;

    private SettingsReceiver(AbstractSettingsActivity abstractsettingsactivity) {
        super();
        activity = abstractsettingsactivity;
    }

    /**
     * Package-level constructor that forwards to the private one; the byte argument is not stored.
     */
    SettingsReceiver(AbstractSettingsActivity abstractsettingsactivity, byte marker) {
        this(abstractsettingsactivity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getType().equals(AbstractSettingsActivity.wildcardType)) {
            activity.finish();
        } else {
            activity.updateBackButton();
            activity.updateMenuVisibility();
        }
    }
}
