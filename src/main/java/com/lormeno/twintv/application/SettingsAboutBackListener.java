/*
 * Click listener that forwards a tap on the back control to the SettingsAbout activity's
 * onBackPressed.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class SettingsAboutBackListener implements View.OnClickListener {

	SettingsAboutBackListener(SettingsAbout param) {
		this.activity = param;
	}

	public final void onClick(View back) {
		activity.onBackPressed();
	}

	private final SettingsAbout activity;
}
