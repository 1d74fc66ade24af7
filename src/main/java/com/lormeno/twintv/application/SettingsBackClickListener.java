/*
 * Click handler that sends the clicked view to the settings activity's onBackPressed, so the
 * activity's own back handling runs.
 */
package com.lormeno.twintv.application;

import android.view.View;

/**
 * A onClickListener that navigates back from the settings activity.
 */
final class SettingsBackClickListener implements View.OnClickListener {
    final AbstractSettingsActivity activity;

    SettingsBackClickListener(AbstractSettingsActivity abstractSettingsActivity) {
        this.activity = abstractSettingsActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
